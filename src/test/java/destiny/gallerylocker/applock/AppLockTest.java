/*
 * Exercises the app-lock screens, the lock service and the background picker through Robolectric,
 * reading the results back from default shared preferences, the shadowed system services and the
 * files the screens write. Before each test, setUp marks this app's process as in front, and
 * tearDown then waits out the screens' one-second timers. Helpers register a launchable app and a
 * home screen, enter a code twice and save it, and poll background work while draining the main
 * looper. Each test drives one screen the way a user would and then checks toasts, started
 * intents, visibility, saved preferences and files.
 */
package destiny.gallerylocker.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import destiny.gallerylocker.R;
import destiny.gallerylocker.calculator.ResetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Package of the fake app that installApp registers and that the tests lock, list and report
     * as being in front.
     */
    static final String NOTES = "com.example.notes";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Screens under test read and write this same default preferences file, so values put here
        // before setup decide which branch a screen takes.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The user is on this app's screen, so the screens' leave-the-app timers close nothing.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        // 100 is the foreground importance value of RunningAppProcessInfo.
        me.importance = 100;
        me.processState = 2;
        // Replaces the running-process list with this single entry, so any check of the foreground
        // process finds this app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(me));
    }

    /** The screens' leave-the-app timers (1 s) run out while this app is still in front. */
    @After
    public void tearDown() throws InterruptedException {
        // 1200 ms is longer than the 1 s timers, so they run out before the next test starts.
        Thread.sleep(1200);
    }

    /** Lets background tasks finish and runs what they post, until done (5 s at most). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 250 rounds of 20 ms give the 5 s limit; the condition is checked before each sleep, so a
        // condition that is already true costs no wait.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            // Runs whatever background work has posted back to the main thread, which is what the
            // condition usually waits on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails the test here and not at a later
        // assert.
        assertTrue(done.call());
    }

    void installApp(String pkg, String label) {
        // The activity is named pkg + ".Main", e.g. com.example.notes.Main for NOTES.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        // This label is the text the app list shows in the row, checked as "Notes" below.
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the MAIN/LAUNCHER filter the activity would be registered but would not appear
        // as a launchable app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /**
     * Fills both code fields and taps save in one step, so each call yields a single toast or a
     * single saved code.
     */
    void type(EditText code, EditText repeat, View save, String a, String b) {
        code.setText(a);
        repeat.setText(b);
        save.performClick();
    }

    @Test
    public void listShowsAppsAndATapLocksAndUnlocksOne() throws Exception {
        // The next test shows passSet left false once a code is accepted, so with it false here
        // the list opens with no code screen in front.
        prefs.edit().putBoolean("passSet", false).commit();
        installApp(NOTES, "Notes");
        ActivityController<ListApplicationActivity> lc = Robolectric.buildActivity(ListApplicationActivity.class).setup();
        final ListApplicationActivity list = lc.get();
        final AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.listView1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getChildCount() > 0;
            }
        });
        // Once rows are loaded this view is gone; the test reads it only after waitFor has seen
        // the first row.
        assertEquals(View.GONE, list.findViewById(R.id.textView2).getVisibility());
        View row = lv.getChildAt(0);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.applist_item_label)).getText().toString());
        // A freshly listed app starts with its lock icon hidden.
        assertEquals(View.GONE, row.findViewById(R.id.applist_item_image).getVisibility());

        lv.performItemClick(row, 0, 0);
        // Half a second of looper time lets the work posted by the tap update the store and the
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Collections.singletonList(NOTES), new LockedAppStore(app).getLockedApps());
        assertEquals(View.VISIBLE, row.findViewById(R.id.applist_item_image).getVisibility());
        // Clearing earlier starts makes getNextStartedActivity below see only the service that
        // pause starts.
        shadowOf(app).clearStartedServices();
        // Pausing with one app locked sets startApplock and starts MyAppLockService.
        lc.pause();
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        lc.resume();
        // A second tap on the same row reverses the first: the store empties and the icon hides
        // again.
        lv.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(new LockedAppStore(app).getLockedApps().isEmpty());
        assertEquals(View.GONE, row.findViewById(R.id.applist_item_image).getVisibility());
        lc.pause();
        // With nothing locked, pause clears startApplock and broadcasts the service's stop action
        // as its last broadcast.
        assertFalse(prefs.getBoolean("startApplock", true));
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(AppLockUtils.STOP_SELF_ACTION, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void appLockCodeIsAskedFirstAndBadEntriesAreRefused() {
        ActivityController<ListApplicationActivity> c = Robolectric.buildActivity(ListApplicationActivity.class).setup();
        // With no preferences set, the list asks for the app-lock code first, by starting
        // SetAppPwdActivity for a result.
        Intent ask = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(SetAppPwdActivity.class.getName(), ask.getComponent().getClassName());

        SetAppPwdActivity set = Robolectric.buildActivity(SetAppPwdActivity.class, ask).setup().get();
        EditText code = (EditText) set.findViewById(R.id.et_code);
        EditText repeat = (EditText) set.findViewById(R.id.et_repeat_code);
        View save = set.findViewById(R.id.btn_save_code);
        // Empty, two-digit and mismatched entries each give their own toast and leave the screen
        // open with no password saved.
        type(code, repeat, save, "", "");
        assertEquals("Enter the code in both fields", ShadowToast.getTextOfLatestToast());
        type(code, repeat, save, "12", "12");
        assertEquals("The code must have 4 digits", ShadowToast.getTextOfLatestToast());
        type(code, repeat, save, "1234", "1243");
        assertEquals("The codes do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertNull(prefs.getString("password", null));
        // Only four matching digits are stored under "password" and end the screen with RESULT_OK.
        type(code, repeat, save, "1234", "1234");
        assertEquals("1234", prefs.getString("password", null));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());

        // Passing that OK back to the list clears passSet and keeps the list open.
        shadowOf(c.get()).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("passSet", true));
        assertFalse(c.get().isFinishing());

        // Backing out of the code screen closes the list.
        prefs.edit().putBoolean("passSet", true).commit();
        // With passSet true, the list asks again; a cancelled reply shows the toast and finishes
        // the list.
        ListApplicationActivity other = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Must Choose password for app lock", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutUsageAccessTheListPromptsForIt() {
        prefs.edit().putBoolean("passSet", false).commit();
        // Denying the usage-stats op makes the list treat usage access as missing.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        // A settings activity must resolve for the usage-access intent, or the list would have
        // nothing to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.USAGE_ACCESS_SETTINGS"), settings);
        ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // The prompt dialog shows only after about a second, so the looper is moved on by 1100 ms
        // before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The dialog's button opens the system setting for a result, which the list then receives
        // as cancelled.
        Intent settingsIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settingsIntent.getAction());
        // Coming back from the system setting leaves the list open.
        shadowOf(list).receiveResult(settingsIntent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(list.isFinishing());
    }

    @Test
    public void settingsLockTypeDialogAndCodeChange() {
        ApplockSettingActivity s = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        // With no pattern saved, the lock-type row reads "Passcode".
        assertEquals("Passcode", ((TextView) s.findViewById(R.id.textView6)).getText().toString());
        s.findViewById(R.id.rl_LockType).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first item, the passcode type already in use, only shows a toast.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("Passcode Already set", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.rl_changePassword).performClick();
        Intent change = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(SetAppPwdActivity.class.getName(), change.getComponent().getClassName());
        // A cancelled code change is reported by toast and leaves the stored code as it was.
        shadowOf(s).receiveResult(change, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Password did not changed ", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.rlSound).performClick();
        // The sound row turns sound_flag_app off, its default being on.
        assertFalse(prefs.getBoolean("sound_flag_app", true));
        s.findViewById(R.id.rl_lock_themes).performClick();
        assertEquals(BackGroundsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // A stored pattern lock shows the pattern row; the stealth switch keeps its state.
        prefs.edit().putBoolean("isPattern", true).putBoolean("stealth_flag_app", true).commit();
        // A fresh screen reads isPattern and stealth_flag_app during setup, so both are written
        // before it is built.
        ApplockSettingActivity p = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.llPattern).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.llPasscode).getVisibility());
        assertTrue(((SwitchCompat) p.findViewById(R.id.stealth_btn)).isChecked());
        // Tapping the row flips the stealth flag from true to false.
        p.findViewById(R.id.rl_stealth).performClick();
        assertFalse(prefs.getBoolean("stealth_flag_app", true));
    }

    @Test
    public void galleryPhotoTakenSidewaysIsSavedUpright() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 600 x 400 JPEG gets an EXIF tag saying it is rotated by 90 degrees.
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        BackGroundsActivity bg = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        bg.findViewById(R.id.rlBtnGallery).performClick();
        // Replying to the gallery request with the file URI starts the background to be saved off
        // the main thread, hence the wait for its toast.
        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Lock Background has been set".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(app.getFilesDir() + "/lock_bg.jpg", o);
        // The saved lock_bg.jpg is expected to be screenWidth wide and screenHeight - 100 high,
        // whatever the source size or rotation.
        assertEquals(bg.screenWidth, o.outWidth);
        assertEquals(bg.screenHeight - 100, o.outHeight);
    }

    @Test
    public void bundledBackgroundAppliesOnSecondTapAndTheLockScreenShowsIt() throws Exception {
        final BackGroundsActivity bg = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) bg.findViewById(R.id.gridView1);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid offers two bundled backgrounds.
        assertEquals(2, grid.getAdapter().getCount());
        // A first tap on an item that is not applied only marks it with a tick and a toast; app_bg
        // stays unset.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select again to apply background", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.bg_tick).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.bg_tick).getVisibility());
        assertNull(prefs.getString("app_bg", null));

        // The second tap on the same item stores its asset URI as app_bg, writes lock_bg.jpg and
        // finishes the screen once that is done.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("file:///android_asset/bg/wallpaper2.jpg", prefs.getString("app_bg", null));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bg.isFinishing();
            }
        });
        assertTrue(new File(app.getFilesDir(), "lock_bg.jpg").length() > 0);

        // The applied one needs no second step.
        ShadowToast.reset();
        BackGroundsActivity again = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        AdapterView<?> grid2 = (AdapterView<?>) again.findViewById(R.id.gridView1);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh screen treats the item saved in app_bg as already chosen, so one tap applies it
        // with no toast.
        grid2.performItemClick(grid2.getChildAt(1), 1, 1);
        assertNull(ShadowToast.getLatestToast());

        // The lock screen loads the saved background into imageView5 in the background, so the
        // test polls for its drawable.
        final ImageView back = (ImageView) Robolectric.buildActivity(AppLockActivity.class).setup().get()
                .findViewById(R.id.imageView5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return back.getDrawable() != null;
            }
        });
    }

    @Test
    public void serviceLocksTheAppInFrontAndTheRightCodeUnlocks() throws Exception {
        // With nothing locked the service stops itself.
        MyAppLockService idle = registerHomeAndStartService();
        // With no locked apps the service stops itself during create.
        assertTrue(shadowOf(idle).isStoppedBySelf());

        prefs.edit().putString("password", "1234").commit();
        installApp(NOTES, "Notes");
        // NOTES is locked, and a daily usage record last used now makes it the app most recently
        // in front.
        new LockedAppStore(app).setAppLocked(NOTES, 1);
        long now = System.currentTimeMillis();
        ((ShadowUsageStatsManager) shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(NOTES).setFirstTimeStamp(now - 5000).setLastTimeStamp(now)
                        .setLastTimeUsed(now).build());
        MyAppLockService service = registerHomeAndStartService();
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(app).clearNextStartedActivities();
        // Runs one monitor pass by hand, since the timer that would run it has been cancelled.
        service.monitorTask.run();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), shown.getComponent().getClassName());
        // The service records the app it covered with the lock screen in the static
        // currentLockedApp.
        assertEquals(NOTES, MyAppLockService.currentLockedApp);

        // No background chosen: the lock screen shows the default lock_bg.jpg.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "lock_bg.jpg"));
        // A small lock_bg.jpg is written before the lock screen is built, so it has a file to
        // show.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ActivityController<AppLockActivity> lc = Robolectric.buildActivity(AppLockActivity.class, shown).setup();
        AppLockActivity lock = lc.get();
        final ImageView back = (ImageView) lock.findViewById(R.id.imageView5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return back.getDrawable() != null;
            }
        });
        // Four presses of r1 do not match the stored 1234: the entry is cleared, the dots shake
        // and the screen stays open.
        for (int id : new int[]{R.id.r1, R.id.r1, R.id.r1, R.id.r1})
            lock.findViewById(id).performClick();
        assertEquals("", ((EditText) lock.findViewById(R.id.lock_editText1)).getText().toString());
        assertNotNull(lock.findViewById(R.id.ll_dots).getAnimation());
        assertFalse(lock.isFinishing());
        // The forget key opens ResetActivity with isFromReset set to true.
        lock.findViewById(R.id.rForget).performClick();
        Intent forgot = shadowOf(lock).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), forgot.getComponent().getClassName());
        assertTrue(forgot.getBooleanExtra("isFromReset", false));

        // The right answer leads to a new code; the reused lock screen then takes that one alone.
        lc.pause();
        prefs.edit().putString("seq_answer", "blue").commit();
        // The answer matches the saved seq_answer, so saving starts SetAppPwdActivity, which is
        // built from that started intent.
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, forgot).setup().get();
        ((EditText) reset.findViewById(R.id.et_ans)).setText("blue");
        reset.findViewById(R.id.save_btn).performClick();
        SetAppPwdActivity set = Robolectric.buildActivity(SetAppPwdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        type((EditText) set.findViewById(R.id.et_code), (EditText) set.findViewById(R.id.et_repeat_code),
                set.findViewById(R.id.btn_save_code), "5678", "5678");
        lc.resume();
        // The first four keys no longer unlock; the second four enter the new 5678, finish the
        // screen and drop NOTES from the service's locked set.
        for (int id : new int[]{R.id.r1, R.id.r2, R.id.r3, R.id.r4})
            lock.findViewById(id).performClick();
        assertFalse(lock.isFinishing());
        for (int id : new int[]{R.id.r5, R.id.r6, R.id.r7, R.id.r8})
            lock.findViewById(id).performClick();
        assertTrue(lock.isFinishing());
        assertFalse(MyAppLockService.lockedApps.contains(NOTES));
    }

    MyAppLockService registerHomeAndStartService() {
        // Registers an activity for the MAIN/HOME intent, so the service can resolve a home
        // screen.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Built with create() only; onStartCommand is not called here.
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        // The monitor's timer would run on its own thread: the test runs its task itself.
        service.timer.cancel();
        return service;
    }
}
