/*
 * Lets the user see and change app-lock settings, all kept in the default SharedPreferences: the
 * stored lock type under "isPattern" picks which of two rows is shown, and three switches write
 * their flags as soon as they are toggled. Password and lock-type changes run in SetAppPwdActivity
 * or a dialog, and onActivityResult updates the stored type and swaps the rows when those return.
 * onCreate must run first, since it sets the shared static instance, the preference editor and the
 * views that every other method uses. Each onPause starts a one-shot check, half a second later,
 * that closes this screen and others when the app is left, the phone rings or the screen goes off.
 */
package destiny.gallerylocker.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.AdsManager;
import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.calculator.CalculatorActivity;
import destiny.gallerylocker.calculator.HintHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ApplockSettingActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the newest screen in onCreate and read from other threads and classes: the pause
     * timer passes it to AppLockUtils.getCurrentPackage, and it serves as the toast context and
     * the dialog owner here.
     */
    public static ApplockSettingActivity instance;
    View nightModeView;

    /**
     * Fetched in onCreate; the telephony manager must be non-null for onPause to schedule its
     * check, and the power manager is read inside that check.
     */
    ActivityManager activityManager;
    TelephonyManager telephonyManager;
    PowerManager powerManager;

    /**
     * One editor is made in onCreate and reused by every write; each write calls commit, so the
     * value is on disk before the next line runs.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    SwitchCompat soundSwitch, vibSwitch, stealthSwitch;
    TextView lockTypeTitle;
    LinearLayout patternLayout;
    LinearLayout passcodeLayout;
    /**
     * Starts at GONE and becomes VISIBLE in onCreate only when the stored lock type is passcode;
     * onCreate sets the layouts from these fields.
     */
    int passcodeLayoutVisibility = View.GONE;
    /**
     * Set in onCreate to VISIBLE for a stored pattern lock and GONE otherwise; it mirrors
     * passcodeLayoutVisibility so exactly one of the two rows starts visible.
     */
    int patternLayoutVisibility;

    /**
     * An OK result with this code is routed to onPendingRequestDone; other results for it are
     * ignored.
     */
    private int pendingRequestCode = 998;

    /**
     * Uses passcodeRequestCode, so an OK result from SetAppPwdActivity makes passcode the stored
     * type and shows the passcode row.
     */
    public void openPasscodeSetup() {
        startActivityForResult(new Intent(getApplicationContext(), SetAppPwdActivity.class), passcodeRequestCode);
    }

    public void onPendingRequestDone() {

    }

    /**
     * A missing key reads as false, so a fresh install counts as passcode, matching what onCreate
     * shows.
     */
    public boolean isPatternLock() {
        return prefs.getBoolean("isPattern", false);
    }

    /**
     * Request codes matched in onActivityResult; they must differ from 121, 998 and each other, or
     * a result would reach the wrong branch.
     */
    private final int passcodeRequestCode = 987;
    private final int patternRequestCode = 654;

    /**
     * The branches are tested in order and only the first match runs. A change-password request
     * (121) that ends with RESULT_OK matches none of them, since 121 is neither lock-type code, so
     * it shows no toast. For example, requestCode 987 with RESULT_CANCELED shows "Unsuccessful"
     * and leaves "isPattern" and both rows untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but Activity.RESULT_OK for the change-password request means the password
        // stayed as it was.
        if (requestCode == 121 && resultCode != Activity.RESULT_OK) {
            Toast.makeText(instance, "Password did not changed ", Toast.LENGTH_SHORT).show();
        } else if (requestCode == passcodeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_SHORT).show();
                // The type is written before the views change, so a later onCreate or
                // isPatternLock reads the same type the screen shows.
                prefsEditor.putBoolean("isPattern", false);
                prefsEditor.commit();

                lockTypeTitle.setText("Passcode");
                patternLayout.setVisibility(View.GONE);
                passcodeLayout.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_SHORT).show();
        } else if (requestCode == patternRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                prefsEditor.putBoolean("isPattern", true);
                prefsEditor.commit();

                lockTypeTitle.setText("Pattern");
                patternLayout.setVisibility(View.VISIBLE);
                passcodeLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_SHORT).show();
        } else if (requestCode == pendingRequestCode && resultCode == Activity.RESULT_OK) {
            onPendingRequestDone();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A clicked id with no case here, such as rl_changePattern, which is also wired to this
        // listener, is ignored by the switch.
        switch (v.getId()) {
            case R.id.rl_changePassword:
                Intent i = new Intent(getApplicationContext(), SetAppPwdActivity.class);
                // The isFromReset extra goes to SetAppPwdActivity, and code 121 makes a non-OK
                // result show the "did not change" toast.
                i.putExtra("isFromReset", true);
                startActivityForResult(i, 121);
                break;
            case R.id.rl_LockType:
                // The static instance is passed as the dialog's activity.
                HintHelper.showLockTypeDialog(instance);
                break;
            case R.id.rl_lock_themes:
                startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
                // Animates the themes screen in with activitychange while this one fades out.
                overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
                break;

        }
    }

    /**
     * The order matters: prefs and instance are assigned before any view is wired, and each switch
     * gets its stored value before its listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);

        AdsManager.showFacebookNativeAd(this, (LinearLayout) findViewById(R.id.native_ad_container));

        nightModeView = findViewById(R.id.viewNightMode);
        AppLockUtils.setVisibilityByNightMode(nightModeView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        instance = this;
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        prefsEditor = prefs.edit();
        lockTypeTitle = (TextView) findViewById(R.id.textView6);

        lockTypeTitle.setTypeface(AppLockUtils.typeface);

        // Read once here; the title, both rows and both visibility fields all follow this value.
        boolean isPattern = prefs.getBoolean("isPattern", false);
        lockTypeTitle.setText(isPattern ? "Pattern" : "Passcode");

        RelativeLayout lockChangePwdLayout = (RelativeLayout) findViewById(R.id.rl_changePassword);
        lockChangePwdLayout.setOnClickListener(this);

        LinearLayout lockTypeLayout = (LinearLayout) findViewById(R.id.rl_LockType);
        patternLayout = (LinearLayout) findViewById(R.id.llPattern);
        passcodeLayout = (LinearLayout) findViewById(R.id.llPasscode);

        patternLayoutVisibility = isPattern ? View.VISIBLE : View.GONE;
        // The row of the stored lock type is shown and the other hidden; onActivityResult
        // switches them when the type changes.
        patternLayout.setVisibility(patternLayoutVisibility);
        // With isPattern false the pattern row gets GONE and the passcode row VISIBLE; with true,
        // the pattern row gets VISIBLE and the passcode row keeps the field's starting GONE.
        if (!isPattern) {
            passcodeLayoutVisibility = View.VISIBLE;
        }
        passcodeLayout.setVisibility(passcodeLayoutVisibility);

        RelativeLayout lockThemesLayout = (RelativeLayout) findViewById(R.id.rl_lock_themes);

        RelativeLayout lockChangePatternLayout = (RelativeLayout) findViewById(R.id.rl_changePattern);
        lockChangePatternLayout.setOnClickListener(this);

        lockTypeLayout.setOnClickListener(this);
        lockThemesLayout.setOnClickListener(this);

        soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
        vibSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
        stealthSwitch = (SwitchCompat) findViewById(R.id.stealth_btn);

        // Defaults for absent keys: sound on, vibration and stealth off.
        soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
        vibSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));
        stealthSwitch.setChecked(prefs.getBoolean("stealth_flag_app", false));

        // Attached only after setChecked above, so loading the stored values does not write them
        // back.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefsEditor.putBoolean("sound_flag_app", isChecked);
                prefsEditor.commit();
            }
        });

        vibSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("vib_flag_app", isChecked);
                prefsEditor.commit();
            }
        });
        // Toggling stealth stores its state, as the sound and vibration switches do.
        stealthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("stealth_flag_app", isChecked);
                prefsEditor.commit();
            }
        });

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Tapping the row flips the switch, which fires its change listener and so stores the new
        // value.
        findViewById(R.id.rl_stealth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stealthSwitch.setChecked(!stealthSwitch.isChecked());
            }
        });
        findViewById(R.id.rlSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSwitch.setChecked(!soundSwitch.isChecked());
            }
        });
        findViewById(R.id.rlVib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibSwitch.setChecked(!vibSwitch.isChecked());
            }
        });

        // The same typeface goes on every title on the screen, including lockTypeTitle a second
        // time.
        Typeface typeface = AppLockUtils.typeface;
        ((TextView) findViewById(R.id.textView1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView14)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView20)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView41)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView77)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView66)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView31)).setTypeface(typeface);
        ((TextView) findViewById(R.id.TextView01)).setTypeface(typeface);
        ((TextView) findViewById(R.id.TextView02)).setTypeface(typeface);
    }

    @Override
    protected void onDestroy() {
        // The native ad is held in a static on AdsManager, so it is released here rather than with
        // the view.
        if (AdsManager.facebookNativeAd!=null)
            AdsManager.facebookNativeAd.destroy();
        super.onDestroy();
    }

    /**
     * The check is skipped when no telephony service was found. It runs once, 500 ms after the
     * pause, on the timer's own thread rather than the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onPause() {
        if (telephonyManager != null) {
            final Timer leaveTimer = new Timer();
            leaveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    leaveTimer.cancel(); // one run only: its thread ends with it
                    try {
                        // Leaving is detected when the phone is ringing or the current package
                        // differs from this app's. Any exception from these calls, for example a
                        // NullPointerException from equals on a null package name, is caught and
                        // printed, so the screen-off check below still runs.
                        if (AppLockUtils.isPhoneRinging(telephonyManager) || !AppLockUtils.getCurrentPackage(ApplockSettingActivity.instance).equals(getPackageName())) {
                            if (MainActivity.instance != null)
                                MainActivity.instance.finish();

                            ListApplicationActivity.current.finish();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs whatever the first check found, so with the screen off it opens
                    // CalculatorActivity and closes the same screens, possibly a second time in
                    // the same run.
                    if (!AppLockUtils.isScreenOn(powerManager)) {
                        startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                        if (MainActivity.instance != null)
                            MainActivity.instance.finish();

                        ListApplicationActivity.current.finish();
                        finish();
                    }
                }
            }, 500);

        }
        // Sets the exit animation for the transition away from this screen.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }
}
