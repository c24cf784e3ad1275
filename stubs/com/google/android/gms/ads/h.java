/*
 * Stand-in for the AdMob SDK under the names the app calls it by (an ad service): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The interstitial ad. */
public final class h {
    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public final void a(String adUnitId) {
    }

    /** Sets the listener. */
    public final void a(a_2 listener) {
    }

    /** Loads an ad: nothing comes. */
    public final void a(c_2 request) {
    }

    public final boolean isLoaded() {
        return false;
    }

    public final void show() {
    }
}
