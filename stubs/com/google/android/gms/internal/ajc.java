/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Asks the PackageManager of a context. */
public final class ajc {
    private final Context context;

    private ajc(Context context) {
        this.context = context;
    }

    public static ajc a(Context context) {
        return new ajc(context);
    }

    /** The ApplicationInfo of an installed package; NameNotFoundException when it is not. */
    public final ApplicationInfo a(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
