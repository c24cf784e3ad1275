/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.internal;

import java.util.Map;

/** A response: its status and its map. */
public final class ls {
    public final int a;
    public final Map<String, String> b;

    public ls(int status, Map<String, String> map) {
        this.a = status;
        this.b = map;
    }
}
