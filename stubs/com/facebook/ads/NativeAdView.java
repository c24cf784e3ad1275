/*
 * Stand-in for the Facebook Audience Network (an ad service, not served by any registry here):
 * no request is made, and loadAd reports no fill through onError, so no ad is ever shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_120
    }

    /** Only reached after onAdLoaded, which never comes: an empty view. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
