/*
 * Stand-in for the Facebook Audience Network (an ad service, not served by any registry here):
 * no request is made, and loadAd reports no fill through onError, so no ad is ever shown.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
