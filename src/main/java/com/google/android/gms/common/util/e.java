/*
 * Static factories build small read-only collections: each one fills a mutable map or set, then
 * wraps it with Collections.unmodifiableMap or unmodifiableSet. newMap and newSet choose ArrayMap
 * or ArraySet for up to 256 entries, and HashMap or HashSet with load factor 1.0 above that, so
 * the fixed-arity factories always get the array-backed kind.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class e {
    public static <K, V> Map<K, V> a(K k, V v, K k2, V v2) {
        // Duplicate keys are not rejected: a later put overwrites an earlier one, so equal k and
        // k2 leave a single entry holding v2.
        Map<K, V> map = newMap(2, false);
        map.put(k, v);
        map.put(k2, v2);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> a(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map<K, V> map = newMap(6, false);
        map.put(k, v);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }

    private static <T> Set<T> newSet(int size, boolean z) {
        return size <= 256 ? new ArraySet<T>(size) : new HashSet<T>(size, 1.0f);
    }

    public static <T> Set<T> a(T t, T t2, T t3) {
        Set<T> set = newSet(3, false);
        set.add(t);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Zero items give the shared empty set and one item gives a singleton; duplicate items
     * collapse, so the result can be smaller than items.length.
     */
    public static <T> Set<T> a(T... items) {
        int length = items.length;
        switch (length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(items[0]);
            case 2:
                Set<T> set = newSet(2, false);
                set.add(items[0]);
                set.add(items[1]);
                return Collections.unmodifiableSet(set);
            case 3:
                // Three items go to the three-argument overload, which Java prefers over varargs
                // as more specific, so this call does not recurse.
                return a(items[0], items[1], items[2]);
            case 4:
                Set<T> set2 = newSet(4, false);
                set2.add(items[0]);
                set2.add(items[1]);
                set2.add(items[2]);
                set2.add(items[3]);
                return Collections.unmodifiableSet(set2);
            default:
                Set<T> set3 = newSet(length, false);
                Collections.addAll(set3, items);
                return Collections.unmodifiableSet(set3);
        }
    }

    private static <K, V> Map<K, V> newMap(int size, boolean z) {
        return size <= 256 ? new ArrayMap<K, V>(size) : new HashMap<K, V>(size, 1.0f);
    }
}
