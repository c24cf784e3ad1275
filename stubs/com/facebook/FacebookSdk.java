/*
 * Stand-in for the Facebook SDK core (a sign-in and analytics service that calls its own
 * servers): it does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
