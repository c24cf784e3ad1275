/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.ads.internal.js;

/** The engine that ll may hold. */
public class aj {
}
