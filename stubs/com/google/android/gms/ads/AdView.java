/*
 * Stand-in for the AdMob SDK (an ad service, not served by any registry here): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner view: it stays blank. */
public final class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored; the real view allows one call.
     */
    public final void setAdSize(AdSize adSize) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    /** Nothing comes. */
    public final void loadAd(AdRequest request) {
    }

    /** No ad comes, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
