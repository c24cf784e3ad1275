/*
 * Reports whether a package is in the stopped state by testing ApplicationInfo.FLAG_STOPPED
 * against the flags that ajc.a(context).a(packageName, 0) returns; a package that cannot be found
 * yields false.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.ajc;

public final class c {
    public static boolean a(Context context, String packageName) {
        boolean result = false;
        try {
            if ((ajc.a(context).a(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
}
