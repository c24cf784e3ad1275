/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.internal;

/** One of ll's handlers. */
final class lo implements bmz {
    lo(ll a) {
    }
}
