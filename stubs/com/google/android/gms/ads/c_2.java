/*
 * Stand-in for the AdMob SDK under the names the app calls it by (an ad service): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

/** The ad request, made by its builder a_2. */
public final class c_2 {
    public static final class a_2 {
        /** Adds a test device: no request is ever sent, so it is not kept. */
        public final a_2 b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public final c_2 a() {
            return new c_2();
        }
    }
}
