/*
 * Shows a settings screen whose one switch controls the "mustShake" boolean in the default shared
 * preferences. Turning the switch off saves false at once. Turning it on saves nothing yet: it
 * opens a dialog that listens to the accelerometer, and only a detected shake writes true. When
 * the window regains focus and "mustShake" is still false, the switch is turned back off. onPause
 * schedules a check one second later that can finish this screen and the static MainActivity and
 * SettingActivity instances, and can also start CalculatorActivity.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnlockSettingActivity extends Activity {
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    private SensorManager sensorManager;
    private Sensor shakeSensor;
    ShakeDetector shakeDetector;
    SharedPreferences preferences;
    SwitchCompat shakeSwitch;
    /**
     * Starts true and is cleared in onCreate when the system lists no accelerometer; the switch
     * listener reads it before opening the shake dialog.
     */
    boolean hasSensor = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unlock_setting);

        View viewNight = findViewById(R.id.viewNightMode);
        AppLockUtils.setVisibilityByNightMode(viewNight);
        // Tapping the whole row toggles the switch, so it runs the same onCheckedChanged listener
        // as tapping the switch; shakeSwitch is assigned further down in onCreate, before any
        // click can arrive.
        findViewById(R.id.rlUnlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shakeSwitch.setChecked(!shakeSwitch.isChecked());
            }
        });
        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(
                R.color.toolbar_color_unselected));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size()<=0) {
            hasSensor = false;
        }
        // One editor is shared by every write in the listeners below, and each put is followed by
        // commit, which writes synchronously.
        final SharedPreferences.Editor prefsEditor = preferences.edit();

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shakeSwitch = (SwitchCompat) findViewById(R.id.shake_btn);
        // The saved state is applied before the listener is attached, so restoring a checked
        // switch does not open the shake dialog.
        shakeSwitch.setChecked(preferences.getBoolean("mustShake", false));
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    prefsEditor.putBoolean("mustShake", false);
                    prefsEditor.commit();
                    return;
                }
                if (hasSensor) {
                    showShakeCheckDialog();
                }
                else {
                    // Unchecking here runs this listener again with isChecked false, which writes
                    // false and commits.
                    shakeSwitch.setChecked(false);
                    Toast.makeText(UnlockSettingActivity.this, "You don't have Sensor to use this Setting", Toast.LENGTH_SHORT).show();
                }
            }

            // The setting is only saved once the user actually shakes the device
            private void showShakeCheckDialog() {
                final Dialog dialog = new Dialog(UnlockSettingActivity.this,R.style.exitDialog);
                View view = getLayoutInflater().inflate(R.layout.shake_check_dialog, null);
                dialog.setContentView(view);
                ((TextView) view.findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
                ((TextView) view.findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
                ((TextView) view.findViewById(R.id.textView3)).setTypeface(AppLockUtils.typeface);
                // Closing through this button with no shake leaves "mustShake" false;
                // onWindowFocusChanged then turns the switch back off.
                view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ImageView img = (ImageView) view.findViewById(R.id.imageView1);
                Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_device);
                img.startAnimation(shakeAnimation);
                // getDefaultSensor can still return null even though the accelerometer list was
                // non-empty, which is why the null check below is needed.
                shakeSensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                // A new detector is created each time the dialog opens and replaces the one in the
                // field.
                shakeDetector = new ShakeDetector();
                if (shakeSensor != null) {
                    shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                        @Override
                        public void onShake() {
                            prefsEditor.putBoolean("mustShake", true);
                            prefsEditor.commit();
                            // Dismissing here also fires the dismiss listener set below, so
                            // unregisterListener is called from both places.
                            dialog.dismiss();
                            Toast.makeText(UnlockSettingActivity.this, "Security Enabled", Toast.LENGTH_SHORT).show();
                            sensorManager.unregisterListener(shakeDetector);
                        }
                    });

                    // Closing the dialog without a shake stops listening, so a later shake saves nothing.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            sensorManager.unregisterListener(shakeDetector);
                        }
                    });
                    // The listener is registered before the dialog appears, at the SENSOR_DELAY_UI
                    // rate, and stays registered until a shake or a dismiss.
                    sensorManager.registerListener(shakeDetector, shakeSensor, SensorManager.SENSOR_DELAY_UI);
                    dialog.show();
                } else {
                    // No dialog is shown on this path, so nothing is saved even though the switch
                    // has been turned on.
                    Toast.makeText(UnlockSettingActivity.this, "you do not have sensor to use this",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppLockUtils.typeface);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // With no telephony service nothing is scheduled and the screen simply pauses.
        if (telephonyManager != null) {
            // The check runs 1000 ms after the pause on the Timer's own thread, not on the main
            // thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel(); // one run only: its thread ends with it
                    try {

                        // a call is ringing or another app is in front: close the hidden screens
                        if (AppLockUtils.isPhoneRinging(telephonyManager)
                                || !AppLockUtils.getCurrentPackage(getApplicationContext()).equals(
                                getPackageName()))
                        {
                            // MainActivity.instance and SettingActivity.instance are static
                            // references; if either is null, the exception is swallowed by the
                            // empty catch and the remaining finish calls in this block are
                            // skipped.
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            finish();
                        }
                        // This test is separate from the one above, so both blocks can run in the
                        // same pass.
                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(),
                                    CalculatorActivity.class));
                            MainActivity.instance.finish();
                            SettingActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }
            }, 1000);
        }
        // The exit animation is set before super.onPause.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example after the shake dialog closes, turns the switch off when
        // "mustShake" is still false; that unchecking also goes through the listener and writes
        // false again.
        if (hasFocus) {
            // preferences is assigned in onCreate, and this guard skips the resync whenever it is
            // still null.
            if (preferences != null) {
                boolean isMustShake = preferences.getBoolean("mustShake", false);
                if (!isMustShake) {
                    shakeSwitch.setChecked(false);
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
