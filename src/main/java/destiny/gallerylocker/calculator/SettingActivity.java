/*
 * Runs the locker's settings screen. Sound, vibration, stealth and night-mode switches write
 * straight to the default SharedPreferences, and tapping a row either flips its switch or opens
 * another screen: password change, unlock settings, app password, uninstall protection or the
 * store listing. onCreate loads the stored flags into the switches before attaching the change
 * listener, so loading does not write the values back. The static instance field exposes the
 * running screen to other classes. On pause, a one-shot timer checks a second later whether the
 * app has left the front or the screen is off, and then closes this screen and the main screen.
 */
package destiny.gallerylocker.calculator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.AdsManager;
import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.applock.BackGroundsActivity;
import destiny.gallerylocker.applock.LockedAppStore;
import destiny.gallerylocker.applock.SetAppPwdActivity;
import destiny.gallerylocker.config.AppPaths;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends Activity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreate and never cleared here; UninstallProtectionActivity finishes this
     * screen through it, and the hint helper receives it as its argument.
     */
    public static SettingActivity instance;

    /**
     * The editor is created once in onCreate and shared by both listeners; each change is
     * committed synchronously with commit().
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Bound in onCreate; each switch's id selects its preference key in onCheckedChanged.
     */
    SwitchCompat vibSwitch, stealthSwitch, soundSwitch, nightSwitch;

    LinearLayout appPwdLayout, patternLayout, applockLayout;
    RelativeLayout adFreeLayout;
    View nightModeView;
    ActivityManager activityManager;
    PowerManager powerManager;
    TelephonyManager telephonyManager;

    /**
     * Compared with the incoming request code in onActivityResult; results with any other code get
     * no toast.
     */
    private final int requestCode = 654;
    private static String pendingQuestion = null;
    private static String pendingAnswer = null, pendingText = "";


    public void changePattern() {

    }

    /**
     * For request code 654, RESULT_OK shows "Pattern has been Reset" and any other result,
     * including a cancel, shows "Unsuccessful". Every result, matched or not, is still passed to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Pattern has been Reset",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Unsuccessful", Toast.LENGTH_SHORT).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps each switch id to its own preference key. The editor is committed once after the
     * switch, so an id with no case still commits, just with nothing pending. Night mode also sets
     * the static AppLockUtils.nightMode, so code reading that field sees the change without
     * reading preferences.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sound_btn:
                editor.putBoolean("sound_flag", isChecked);
                break;

            case R.id.vib_btn:
                editor.putBoolean("vib_flag", isChecked);
                break;

            case R.id.stealth_btn:
                editor.putBoolean("stealth_flag", isChecked);
                break;

            case R.id.night_btn:
                AppLockUtils.nightMode = isChecked;
                editor.putBoolean("isNightMode", isChecked);
                if (!isChecked) {

                    // Turning the mode off only fades the overlay to alpha 0. Turning it on sets
                    // VISIBLE first, because onCreate may have left the view GONE, and a GONE
                    // view's fade-in would not be seen.
                    nightModeView.animate().alpha(0);
                } else {
                    nightModeView.setVisibility(View.VISIBLE);
                    nightModeView.animate().alpha(1);

                }
                break;

        }
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        // Rows that own a switch only flip it; the switch then calls onCheckedChanged, which
        // stores the new value. The other rows start activities or show the hint.
        switch (view.getId()) {
            case R.id.rlBack:
                onBackPressed();
                break;

            case R.id.rlHint:
                HintHelper.showForgetPwdHint(instance);
                break;

            case R.id.rl_stealth:
                stealthSwitch.setChecked(!stealthSwitch.isChecked());
                break;

            case R.id.rl_changePattern:
                changePattern();
                break;

            case R.id.rl_changePassword:
                startActivity(new Intent(getApplicationContext(), ChangePasscodeActivity.class));
                overridePendingTransition(R.anim.activitychange, 0);
                break;

            case R.id.rlSound:
                soundSwitch.setChecked(!soundSwitch.isChecked());
                break;

            case R.id.rlVib:
                vibSwitch.setChecked(!vibSwitch.isChecked());
                break;

            case R.id.rlNightMode:
                nightSwitch.setChecked(!nightSwitch.isChecked());
                break;

            case R.id.rl_unlockSetting:
                startActivity(new Intent(getApplicationContext(), UnlockSettingActivity.class));
                break;

            case R.id.rl_appPwd:
                startActivity(new Intent(getApplicationContext(), SetAppPwdActivity.class));
                overridePendingTransition(R.anim.activitychange, 0);
                break;


            case R.id.rl_uninstall_protection:
                // Clearing isNew before opening the screen means the next onCreate leaves the
                // update badge hidden. The badge shows only while isNew is true, and it defaults
                // to true.
                editor.putBoolean("isNew", false);
                editor.commit();
                startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
                break;

            case R.id.rl_rateApp:
                // Tries the store app's market URI first and falls back to the web listing if no
                // activity handles it. The flags keep the store screen out of the history and in a
                // task apart from this one.
                if (AdsManager.isNetworkAvailable(this)) {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: preferences and the editor must exist before the switches are filled, and
     * the switches get their stored values before their listeners are set, so no commit runs
     * during loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        instance = this;

        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(
                R.color.toolbar_color_unselected));

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();


        final ImageView ivUpdate = (ImageView) findViewById(R.id.iv_update);
        nightModeView = findViewById(R.id.viewNightMode);

        adFreeLayout = (RelativeLayout) findViewById(R.id.rlAdFree);
        adFreeLayout.setOnClickListener(this);
        // The ad-free row stays visible only when hideAd is stored as false and ads are enabled.
        // If nothing is stored, hideAd defaults to true and the row is hidden.
        if (prefs.getBoolean("hideAd", true) || !AppPaths.adsEnabled)
            adFreeLayout.setVisibility(View.GONE);


        // The update badge shows while isNew is unset or true; tapping the uninstall-protection
        // row clears it.
        if (prefs.getBoolean("isNew", true))
            ivUpdate.setVisibility(View.VISIBLE);

        findViewById(R.id.rl_changePassword).setOnClickListener(this);
        findViewById(R.id.rl_changePattern).setOnClickListener(this);
        findViewById(R.id.rl_unlockSetting).setOnClickListener(this);
        findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);

        findViewById(R.id.rl_stealth).setOnClickListener(this);
        findViewById(R.id.rlNightMode).setOnClickListener(this);

        findViewById(R.id.rlSound).setOnClickListener(this);
        findViewById(R.id.rlVib).setOnClickListener(this);

        appPwdLayout = (LinearLayout) findViewById(R.id.rl_appPwd);
        appPwdLayout.setOnClickListener(this);

        patternLayout = (LinearLayout) findViewById(R.id.llPattern);
        patternLayout.setOnClickListener(this);

        findViewById(R.id.rl_rateApp).setOnClickListener(this);
        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.rlHint).setOnClickListener(this);

        findViewById(R.id.rl_chooseBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),
                        BackGroundsActivity.class));
            }
        });

        stealthSwitch = ((SwitchCompat) findViewById(R.id.stealth_btn));
        soundSwitch = ((SwitchCompat) findViewById(R.id.sound_btn));
        vibSwitch = ((SwitchCompat) findViewById(R.id.vib_btn));
        nightSwitch = ((SwitchCompat) findViewById(R.id.night_btn));
        // AppLockUtils.loadNightMode runs before the switch reads AppLockUtils.nightMode. The
        // overlay then starts GONE, and setVisibilityByNightMode is applied to it.
        AppLockUtils.loadNightMode(instance);
        nightSwitch.setChecked(AppLockUtils.nightMode);
        nightModeView.setVisibility(View.GONE);

        AppLockUtils.setVisibilityByNightMode(nightModeView);

        // Defaults when a flag was never saved: sound on, vibration and stealth off.
        soundSwitch.setChecked(prefs.getBoolean("sound_flag", true));
        vibSwitch.setChecked(prefs.getBoolean("vib_flag", false));
        stealthSwitch.setChecked(prefs.getBoolean("stealth_flag", false));

        // Listeners are attached only after every setChecked above, so the initial state causes no
        // preference write.
        stealthSwitch.setOnCheckedChangeListener(this);
        nightSwitch.setOnCheckedChangeListener(this);

        soundSwitch.setOnCheckedChangeListener(this);
        vibSwitch.setOnCheckedChangeListener(this);


        ((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvNightMode)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvProtect)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(AppLockUtils.typeface);

        ((TextView) findViewById(R.id.textView61)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView27)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView70)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView37)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView71)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView47)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView72)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView161)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvQue)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvAns)).setTypeface(AppLockUtils.typeface);

        ((TextView) findViewById(R.id.tvQue)).setText(prefs.getString("seq_question",
                "Doesn't save any question yet."));
        ((TextView) findViewById(R.id.tvAns)).setText(prefs.getString("seq_answer",
                "default"));

        // The app-lock section shows only when LockedAppStore returns at least one locked app; an
        // empty list hides it.
        applockLayout = (LinearLayout) findViewById(R.id.llApplock);
        List<String> lockedApps = new LockedAppStore(getApplicationContext()).getLockedApps();
        applockLayout.setVisibility(lockedApps.size() > 0 ? View.VISIBLE : View.GONE);

        // isPattern decides which unlock row stays. When true, the app-password row is hidden;
        // otherwise, including when the flag was never saved, the pattern row is hidden.
        if (prefs.getBoolean("isPattern", false)) {
            appPwdLayout.setVisibility(View.GONE);
        } else {
            patternLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both checks run one second after the pause, so they see whichever package is in front by
     * then. The exit transition is set before super.onPause.
     */
    @Override
    protected void onPause() {

        // The delayed check is scheduled only when the telephony service is available, since it is
        // passed to isPhoneRinging.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel(); // one run only: its thread ends with it
                    try {
                        // A ringing phone, or any foreground package other than this app, finishes
                        // both the main screen and this one.
                        if (AppLockUtils.isPhoneRinging(telephonyManager) ||
                                !AppLockUtils.getCurrentPackage(getApplicationContext()).equals
                                        (getPackageName())) {
                            MainActivity.instance.finish();
                            SettingActivity.this.finish();
                        }

                        // With the screen off, CalculatorActivity is started before the two
                        // screens finish. This check does not depend on the first one, so both may
                        // act in one run.
                        if (!AppLockUtils.isScreenOn(powerManager)) {

                            startActivity(new Intent(getApplicationContext(),
                                    CalculatorActivity.class));
                            MainActivity.instance.finish();
                            SettingActivity.this.finish();
                        }
                    } catch (Exception e) {
                        // Any exception from the checks or the finish calls is printed and ends
                        // this single run.
                        e.printStackTrace();
                    }


                }
            }, 1000);

        }

        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
