/*
 * Static helpers for an app locker. They find which app is in the foreground, using usage stats or
 * the running process list on Lollipop and later and the running task list on older releases. They
 * also downsample images when decoding them, register files with the media store, and check screen
 * and call state. The static nightMode field caches a stored preference: loadNightMode or
 * setNightMode must run before setVisibilityByNightMode reads it, or it stays false.
 */
package destiny.gallerylocker.applock;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppLockUtils {

    /**
     * Public mutable action strings and display settings, kept as statics so every component sees
     * the same values.
     */
    public static String REMOVE_APP_ACTION = "destiny.gallerylocker.calculator.removeapp";
    public static String STOP_SELF_ACTION = "applock.list.stopself";
    public static String REFRESH_LIST_ACTION = "applock.list.refreshList";
    public static Typeface typeface;
    public static boolean nightMode;
    public static int accentColor = 0xFF00796B;
    public static int pendingCount;
    public static int displayFlag;


    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp on a 480 dpi screen gives 10 * 3 =
     * 30 px.
     */
    public static float dpToPx(float dip, Context ctx) {
        Resources r = ctx.getResources();
        float px = dip * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the request,
     * so the decoded image never falls below the requested size. Example: 4000x3000 with a
     * 1000x750 request gives halves of 2000x1500; 2000 > 1000 and 1500 > 750 gives 2, then 1000 >
     * 1000 fails, so the result is 2. An image already within the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes: a bounds-only pass fills outWidth and outHeight, then a full decode
     * uses the computed sample size. On IOException it logs and returns null.
     */
    public static Bitmap decodeAssetBitmap(Context c, String imagePath, int reqWidth, int reqHeight) {
        Bitmap b = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = c.getAssets().open(imagePath);
            b = BitmapFactory.decodeStream(in, new Rect(), options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = c.getAssets().open(imagePath);
            b = BitmapFactory.decodeStream(in, new Rect(), options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Uses the same two-pass decode as the asset version but reads from a file path, so the file
     * is opened twice.
     */
    public static Bitmap decodeFileBitmap(String imagePath, int reqWidth, int reqHeight) {
        Bitmap b = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this only fills the options with dimensions and allocates
        // no pixels.
        b = BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        b = BitmapFactory.decodeFile(imagePath, options);
        return b;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundPackageUsageStats(Context context) {
        //Note: Must check Usage Access Settings permission

        try {
            String currentApp = null;
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Looks only at the last ten seconds, so an app idle for longer drops out and the
            // result can be null.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
            if (appList != null) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    // Keyed by last-used time, so the map's last key is the most recent app; apps
                    // with equal timestamps overwrite each other.
                    mySortedMap.put(usageStats.getLastTimeUsed(),
                            usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }
            }

            return currentApp;
        } catch (Exception e) {
            // Any failure, such as a missing service, yields null rather than an exception.
            Log.d("main", "Wxxxxexx " + e);

            return null;
        }

    }

    public static void notifyMediaScanner(Context ctx, File file, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (type.equals("video/*")){
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.MIME_TYPE, type);
                ctx.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }else if (type.equals("image/*")){
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, type);
                ctx.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (type.equals("image/*") || type.equals("video/*")) {
                Intent i = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                i.setData(Uri.fromFile(file));
                ctx.sendBroadcast(i);
            }
        } else {
            if (type.equals("image/*") || type.equals("video/*"))
                ctx.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(file)));
        }
    }

    /**
     * commit writes synchronously before the cached static is updated, so a later loadNightMode
     * reads the same value.
     */
    public static void setNightMode(Context context, boolean val){
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putBoolean("isNightMode", val);
        prefsEditor.commit();
        nightMode = val;
    }

    public static void setVisibilityByNightMode(View v){
        if(nightMode)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(PowerManager pm){
        // && binds tighter than ||, so each API range calls only the PowerManager method available
        // to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && pm.isInteractive() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && pm.isScreenOn()) // check if screen is on
            return true;
        return false;
    }

    public static boolean isPhoneRinging(TelephonyManager tm){
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)
            return true;
        return false;
    }

    /**
     * Asks for a single task and reads the package of its top activity; returns null when the task
     * list is null.
     */
    public static String getTopPackageFromTasks(Context ctx){
        String topPack = null;
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if( tasks != null) {
            ComponentName topActivity = tasks.get(0).topActivity;
            topPack = topActivity.getPackageName();
        }
        return topPack;
    }

    /**
     * On Lollipop and later this returns null when nothing is found, while getCurrentPackage
     * returns an empty string, so callers must handle both.
     */
    public static String getForegroundPackage(Context ctx){
        return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getForegroundPackageUsageStats(ctx) : getTopPackageFromTasks(ctx);
    }

    public static String getCurrentPackage(Context ctx){
        return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getForegroundPackageFromProcesses(ctx) : getTopPackageFromTasks(ctx);
    }

    public static void loadNightMode(Context ctx){
        nightMode = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("isNightMode", false);
    }

    /**
     * Reads the processState field by reflection. If the lookup fails, field stays null, each
     * getInt throws and is swallowed, and every process is skipped, so the result is an empty
     * string.
     */
    public static String getForegroundPackageFromProcesses(Context ctx){
        Field field = null;
        try {
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ignored) {
        }
        try {
            final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo currentProcess = null;
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only foreground processes with no specific importance reason are considered.
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || process.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN)
                    continue;
                Integer procState = null;
                try {
                    procState = field.getInt(process);
                } catch (Exception ignored) {
                }
                // a process whose state cannot be read is skipped; state 2 is the top process
                if (procState != null && procState == 2) {
                    currentProcess = process;
                    break;
                }
            }
            // Returns the first matching process name, or an empty string when none matches or the
            // process list cannot be read.
            return currentProcess != null ? currentProcess.processName : "";
        } catch (Exception e) {
            return "";
        }
    }

}
