/*
 * Stand-in for the Facebook SDK core (a sign-in and analytics service that calls its own
 * servers): it does nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
