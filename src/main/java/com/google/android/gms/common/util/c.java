package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.ajc;

public final class c {
    /**
     * Returns true only when the package's ApplicationInfo has the stopped flag set; a package
     * that is not installed yields false.
     */
    public static boolean a(Context context, String packageName) {
        boolean result = false;
        "com.google.android.gms".equals(packageName);
        try {
            // 0x200000 is ApplicationInfo.FLAG_STOPPED
            if ((ajc.a(context).a(packageName, 0).flags & 2097152) != 0) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
}
