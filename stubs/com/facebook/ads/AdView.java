/*
 * Stand-in for the Facebook Audience Network (an ad service, not served by any registry here):
 * no request is made, and loadAd reports no fill through onError, so no ad is ever shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: it stays blank. */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Calls back synchronously, unlike the real SDK.
        if (listener != null)
            listener.onError(this, AdError.NO_FILL);
    }

    @Override
    public void destroy() {
        listener = null;
    }

    /** No ad comes, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
