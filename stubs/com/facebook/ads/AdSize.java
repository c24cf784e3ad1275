/*
 * Stand-in for the Facebook Audience Network (an ad service, not served by any registry here):
 * no request is made, and loadAd reports no fill through onError, so no ad is ever shown.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
