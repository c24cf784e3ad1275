/*
 * Manages a single switch that activates or removes device admin for the MyAdmin receiver, storing
 * the switch state under "uninstall". Turning the switch on opens the system add-device-admin
 * screen, and turning it off removes the active admin. If the system screen returns anything but
 * RESULT_OK, the switch is set back to off, which stores false again. adminRequestPending keeps
 * the pause timer from closing the screens while the system screen is in front.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.deviceadmin.MyAdmin;

import java.util.Timer;
import java.util.TimerTask;

public class UninstallProtectionActivity extends Activity
        implements CompoundButton.OnCheckedChangeListener {
    SharedPreferences prefs;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    /**
     * True from requestAdmin until the admin result arrives or the next onResume; the pause timer
     * reads it on its own thread.
     */
    boolean adminRequestPending;

    SwitchCompat uninstallSwitch;
    SharedPreferences.Editor editor;
    PowerManager powerManager;
    TelephonyManager telephonyManager;

    /**
     * Request device admin activation.
     */
    private void requestAdmin() {
        // Set before the launch because starting the system screen pauses this activity, and
        // without the flag the delayed check could find another package in front and close
        // everything.
        adminRequestPending = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Admin Permissions need to Prevent application " +
                        "from Uninstallation and disable Applock.");
        // Request code 1 is the case matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for any result, whatever its request code.
        adminRequestPending = false;
        switch (requestCode) {
            case 1:
                // Setting the switch to false runs onCheckedChanged again, which stores false and
                // calls removeActiveAdmin.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this,
                            "Without permission Protection will not work", Toast.LENGTH_SHORT)
                            .show();
                    uninstallSwitch.setChecked(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The new value goes into the editor first, and the commit follows the admin request or
        // removal.
        switch (buttonView.getId()) {
            case R.id.uninstall_toggle:
                editor.putBoolean("uninstall", isChecked);
                if (isChecked) {
                    requestAdmin();
                } else {
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
                break;
        }
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(
                R.color.toolbar_color_unselected));

        // Tapping the row flips the switch, so it takes the same listener path as touching the
        // switch itself.
        findViewById(R.id.rlstart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);



        editor = prefs.edit();

        devicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);

        powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_toggle);
        // The stored value is applied before the listener is attached, so opening the screen with
        // protection on starts no new admin request.
        uninstallSwitch.setChecked(prefs.getBoolean("uninstall", false));
        uninstallSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppLockUtils.typeface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Uses the same one-second delayed check as the settings screen, but a ringing phone or a
        // foreign foreground package is ignored while an admin request is pending. The screen-off
        // branch is not gated by that flag.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel(); // one run only: its thread ends with it
                    try {
                        if ((AppLockUtils.isPhoneRinging(telephonyManager) ||
                                !AppLockUtils.getCurrentPackage(getApplicationContext()).equals
                                        (getPackageName())) && !adminRequestPending) {
                            MainActivity.instance.finish();
                            // The settings screen that opens this one is finished through its
                            // static instance as well, together with the main screen.
                            SettingActivity.instance.finish();
                            UninstallProtectionActivity.this.finish();
                        }

                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(),
                                    CalculatorActivity.class));
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            UninstallProtectionActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);

        }
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cleared on resume, so once this screen is back in front a later pause can close the
        // screens again.
        adminRequestPending = false;
        super.onResume();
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
