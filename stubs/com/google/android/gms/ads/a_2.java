/*
 * Stand-in for the AdMob SDK under the names the app calls it by (an ad service): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

/** The ad listener. */
public class a_2 {
    public void onAdClosed() {
    }
}
