/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.internal;

/** A handler that ll holds three of. */
public interface bmz {
}
