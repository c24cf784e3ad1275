/*
 * Stand-in for the AdMob SDK (an ad service, not served by any registry here): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
