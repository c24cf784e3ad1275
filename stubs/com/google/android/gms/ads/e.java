/*
 * Stand-in for the AdMob SDK under the names the app calls it by (an ad service): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner view: it stays blank. */
public final class e extends View {
    public e(Context context) {
        super(context);
    }

    public final void setAdSize(d adSize) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: nothing comes. */
    public final void a(c_2 request) {
    }

    /** No ad comes, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
