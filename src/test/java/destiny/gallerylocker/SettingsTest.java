/*
 * Exercises the settings screens under Robolectric against the default shared preferences, which
 * setUp seeds with isFirstTime false and mpass 1234. Tests click views by id, then check
 * preference keys, toasts, dialogs and the targets of started intents. The switch test goes on to
 * build CalculatorActivity to see the stored flags take effect there. Shake unlock sends
 * accelerometer events through the sensor manager shadow. Uninstall protection answers the
 * device-admin request with receiveResult.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.applock.BackGroundsActivity;
import destiny.gallerylocker.applock.SetAppPwdActivity;
import destiny.gallerylocker.calculator.CalculatorActivity;
import destiny.gallerylocker.calculator.ChangePasscodeActivity;
import destiny.gallerylocker.calculator.SettingActivity;
import destiny.gallerylocker.calculator.UninstallProtectionActivity;
import destiny.gallerylocker.calculator.UnlockSettingActivity;
import destiny.gallerylocker.deviceadmin.MyAdmin;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit stores the seed synchronously, before any activity in the test reads it.
        prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "1234").commit();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private String intentTarget(Activity a) {
        // Takes the next started intent off the shadow's queue, so each call must follow the click
        // that started it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesStoreFlagsThatTheCalculatorReads() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no flag stored, the sound switch starts checked.
        assertTrue(((SwitchCompat) s.findViewById(R.id.sound_btn)).isChecked());
        click(s, R.id.rlSound);
        // One click on each row flips the stored flag: sound_flag becomes false and vib_flag
        // becomes true.
        click(s, R.id.rlVib);
        click(s, R.id.night_btn);
        assertFalse(prefs.getBoolean("sound_flag", true));
        assertTrue(prefs.getBoolean("vib_flag", false));
        assertTrue(prefs.getBoolean("isNightMode", false));
        // Night mode also shows an overlay view on the settings screen itself.
        assertEquals(View.VISIBLE, s.findViewById(R.id.viewNightMode).getVisibility());
        click(s, R.id.rl_stealth);
        assertTrue(prefs.getBoolean("stealth_flag", false));
        // A new settings screen must read stealth_flag back into its switch.
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) s.findViewById(R.id.stealth_btn)).isChecked());

        // The static flag is cleared first, so the next assertion shows that CalculatorActivity
        // set it from the stored preference.
        AppLockUtils.nightMode = false;
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        assertTrue(AppLockUtils.nightMode);
        // With vib_flag on, a key press vibrates; with sound_flag off, the click sound is not
        // played, which is checked through the private soundPool field by reflection.
        click(c, R.id.char1);
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        Field f = CalculatorActivity.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        assertFalse(shadowOf((SoundPool) f.get(c)).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void showsQuestionAndOpensEachScreen() {
        // Stored before the screen is built, so it can show both values.
        prefs.edit().putString("seq_question", "First pet?").putString("seq_answer", "Rex").commit();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("First pet?", ((TextView) s.findViewById(R.id.tvQue)).getText().toString());
        assertEquals("Rex", ((TextView) s.findViewById(R.id.tvAns)).getText().toString());

        click(s, R.id.rl_changePassword);
        assertEquals(ChangePasscodeActivity.class.getName(), intentTarget(s));
        click(s, R.id.rl_unlockSetting);
        assertEquals(UnlockSettingActivity.class.getName(), intentTarget(s));
        click(s, R.id.rl_uninstall_protection);
        assertEquals(UninstallProtectionActivity.class.getName(), intentTarget(s));
        // Opening uninstall protection also stores isNew as false.
        assertFalse(prefs.getBoolean("isNew", true));
        click(s, R.id.rl_appPwd);
        assertEquals(SetAppPwdActivity.class.getName(), intentTarget(s));
        click(s, R.id.rl_chooseBg);
        assertEquals(BackGroundsActivity.class.getName(), intentTarget(s));
    }

    /**
     * Fills the old, new and repeat fields, then presses save.
     */
    private void fill(Activity a, String oldP, String newP, String repeat) {
        ((EditText) a.findViewById(R.id.old_pwd)).setText(oldP);
        ((EditText) a.findViewById(R.id.new_pwd)).setText(newP);
        ((EditText) a.findViewById(R.id.repeat_pwd)).setText(repeat);
        click(a, R.id.rlSave);
    }

    @Test
    public void changePasscodeNeedsOldPasswordAndMatchingRepeat() {
        Activity a = Robolectric.buildActivity(ChangePasscodeActivity.class).setup().get();
        // Each row holds the old, new and repeat entries followed by the expected toast: empty
        // old, empty new, empty repeat, mismatched repeat, wrong old password.
        String[][] refused = {
                {"", "5678", "5678", "Please Enter Old Password"},
                {"1234", "", "5678", "Please Enter New Password"},
                {"1234", "5678", "", "Please reEnter Password"},
                {"1234", "5678", "5679", "Repeat password did not matched."},
                {"9999", "5678", "5678", "Please Enter valid old Password."}};
        for (String[] r : refused) {
            fill(a, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
            // A refused attempt leaves the stored passcode at 1234.
            assertEquals("1234", prefs.getString("mpass", null));
        }
        assertFalse(a.isFinishing());
        // A valid change stores 5678 and closes the screen.
        fill(a, "1234", "5678", "5678");
        assertEquals("Password Saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", prefs.getString("mpass", null));
        assertTrue(a.isFinishing());
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
    }

    private void shake() {
        // Assumes an accelerometer was added to the shadow; the test without one never calls
        // shake.
        Sensor acc = ((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Three readings that alternate a z value of 20 with zero, which the tests treat as one
        // shake.
        float[][] jolts = {{0, 0, 20}, {0, 0, 0}, {0, 0, 20}};
        for (float[] v : jolts) {
            // Each event goes to every listener registered with the sensor manager at that moment.
            sensors().sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(acc).setValues(v).build());
        }
    }

    @Test
    public void shakeUnlockIsStoredOnlyAfterAShakeInItsDialog() {
        // The sensor is added before the screen is built, so the screen can find an accelerometer.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity a = Robolectric.buildActivity(UnlockSettingActivity.class).setup().get();
        SwitchCompat sw = (SwitchCompat) a.findViewById(R.id.shake_btn);

        // closing the dialog without a shake saves nothing, even when a shake comes later
        click(a, R.id.rlUnlock);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog is closed without a shake; the shake that follows must store nothing.
        d.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shake();
        assertFalse(prefs.getBoolean("mustShake", false));

        // Focus returns as it would after the dialog; the switch still reads off.
        a.onWindowFocusChanged(true);
        assertFalse(sw.isChecked());
        click(a, R.id.rlUnlock);
        d = ShadowDialog.getLatestDialog();
        assertFalse(prefs.getBoolean("mustShake", false));
        // A shake while the dialog is open stores mustShake, closes the dialog and shows a toast.
        shake();
        assertTrue(prefs.getBoolean("mustShake", false));
        assertFalse(d.isShowing());
        assertEquals("Security Enabled", ShadowToast.getTextOfLatestToast());

        // Clicking again while the setting is on clears mustShake.
        click(a, R.id.rlUnlock);
        assertFalse(prefs.getBoolean("mustShake", true));
    }

    @Test
    public void shakeUnlockIsRefusedWithoutAccelerometer() {
        // No accelerometer is added here, so the request is refused with a toast and no dialog
        // opens.
        Activity a = Robolectric.buildActivity(UnlockSettingActivity.class).setup().get();
        click(a, R.id.rlUnlock);
        assertFalse(((SwitchCompat) a.findViewById(R.id.shake_btn)).isChecked());
        assertFalse(prefs.getBoolean("mustShake", false));
        assertEquals("You don't have Sensor to use this Setting", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdmin() {
        Activity a = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        SwitchCompat sw = (SwitchCompat) a.findViewById(R.id.uninstall_toggle);
        ShadowActivity sa = shadowOf(a);
        // The admin component that the request must name.
        ComponentName admin = new ComponentName(a, MyAdmin.class);

        // refused: the switch goes back off
        click(a, R.id.rlstart);
        Intent ask = sa.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        sa.receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(sw.isChecked());
        assertFalse(prefs.getBoolean("uninstall", true));
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());

        // granted: stays on; turning it off gives up the admin
        click(a, R.id.rlstart);
        ask = sa.getNextStartedActivityForResult().intent;
        DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is made active before the OK result, as after a real grant.
        shadowOf(dpm).setActiveAdmin(admin);
        sa.receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(sw.isChecked());
        assertTrue(prefs.getBoolean("uninstall", false));
        // Turning the switch off removes the admin and clears the uninstall flag.
        click(a, R.id.rlstart);
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(prefs.getBoolean("uninstall", true));
    }
}
