/*
 * Stand-in for the Facebook Audience Network (an ad service, not served by any registry here):
 * no request is made, and loadAd reports no fill through onError, so no ad is ever shown.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Calls back synchronously, unlike the real SDK.
        if (listener != null)
            listener.onError(this, AdError.NO_FILL);
    }

    /** Nothing was loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
