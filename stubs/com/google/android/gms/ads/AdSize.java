/*
 * Stand-in for the AdMob SDK (an ad service, not served by any registry here): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
