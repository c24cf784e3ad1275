/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArraySet;

import java.util.AbstractSet;
import java.util.Iterator;

/** An array-backed set of the given capacity (the support ArraySet is final, so it is wrapped). */
public final class a_2<E> extends AbstractSet<E> {
    private final ArraySet<E> set;

    public a_2(int capacity) {
        set = new ArraySet<>(capacity);
    }

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
