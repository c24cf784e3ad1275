/*
 * Stand-in for the AdMob SDK (an ad service, not served by any registry here): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; real one allows one call.
     */
    public final void setAdUnitId(String adUnitId) {
    }

    public final void setAdListener(AdListener listener) {
    }

    /** Nothing comes. */
    public final void loadAd(AdRequest request) {
    }

    public final boolean isLoaded() {
        return false;
    }

    public final void show() {
    }
}
