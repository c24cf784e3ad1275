/*
 * Stand-in for the AdMob SDK under the names the app calls it by (an ad service): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

/** The ad size; g is the standard banner. */
public final class d {
    public static final d g = new d();
}
