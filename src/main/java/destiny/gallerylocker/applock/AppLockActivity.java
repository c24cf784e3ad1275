/*
 * A four-digit PIN screen shown for the app named by MyAppLockService.currentLockedApp: keypad
 * presses append digits to enteredPassword, mirror them into a disabled EditText and four toggle
 * dots, and check the code once four digits are in. A wrong code clears the entry, shakes the dots
 * and vibrates; the right one, when the service's static fields are set, removes the app from
 * MyAppLockService.lockedApps and finishes with a fade. onCreate wires the views, the click sound,
 * vibration and the background image, a background task fills in the locked app's name and icon,
 * and onResume reloads the stored code before any key can be pressed.
 */
package destiny.gallerylocker.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import destiny.gallerylocker.R;
import destiny.gallerylocker.calculator.ResetActivity;

import java.io.File;
import java.util.ArrayList;

public class AppLockActivity extends Activity {


    /**
     * Disabled in onCreate, so it only shows what the keypad listener writes; verifyPassword reads
     * the code back from this field rather than from enteredPassword.
     */
    private EditText passwordInput;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * password is filled in onResume from preferences; enteredPassword holds the typed digits and
     * starts empty, and enteredDigits below is kept in step with it, one string per digit.
     */
    String password, enteredPassword = "";
    /**
     * soundLoaded becomes true in the load-complete callback, so key clicks are silent until the
     * click sample has finished loading; the other two flags come from preferences in onCreate.
     */
    boolean soundLoaded, soundEnabled, vibrateEnabled;
    /**
     * Current music volume as a fraction of its maximum, computed once in onCreate: for example 6
     * of 15 gives 0.4.
     */
    float volume;
    SoundPool soundPool;
    int clickSoundId;
    Vibrator vibrator;
    Animation shakeAnimation;
    ToggleButton dot1, dot2, dot3, dot4;
    LinearLayout dotsLayout;
    ArrayList<String> enteredDigits = new ArrayList<String>();

    /**
     * Shared by all ten digit keys and the delete key, which it tells apart by view id; after
     * changing the entry it plays the click, refreshes the dots and then checks the code.
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.r1:
                    enteredDigits.add("1");
                    enteredPassword += "1";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r2:
                    enteredDigits.add("2");
                    enteredPassword += "2";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r3:
                    enteredDigits.add("3");
                    enteredPassword += "3";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r4:
                    enteredDigits.add("4");
                    enteredPassword += "4";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r5:
                    enteredDigits.add("5");
                    enteredPassword += "5";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r6:
                    enteredDigits.add("6");
                    enteredPassword += "6";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r7:
                    enteredDigits.add("7");
                    enteredPassword += "7";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r8:
                    enteredDigits.add("8");
                    enteredPassword += "8";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r9:
                    enteredDigits.add("9");
                    enteredPassword += "9";
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.r0:
                    enteredPassword += "0";
                    enteredDigits.add("0");
                    passwordInput.setText(enteredPassword);
                    break;
                case R.id.rDelete:
                    // The regex removes the final character and matches nothing on an empty entry;
                    // the isEmpty check keeps remove from being called with index -1.
                    enteredPassword = enteredPassword.replaceFirst(".$", "");
                    if (!enteredDigits.isEmpty())
                        enteredDigits.remove(enteredDigits.size() - 1);
                    passwordInput.setText(enteredPassword);
                    break;
                default:
                    break;
            }
            // The click plays on every key press, delete included, and any exception from playback
            // is ignored so a sound problem does not block input.
            if (soundLoaded && soundEnabled) {
                try {
                    soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
                } catch (Exception e) {
                }
            }
            // Dots are updated before the check so the fourth dot shows as filled; on a wrong code
            // verifyPassword clears the entry, and the shake animation's end callback then clears
            // the dots.
            updateDots();
            verifyPassword();
        }
    };

    /**
     * Plays the same click, then opens ResetActivity with isFromReset set to true, without
     * finishing this screen.
     */
    View.OnClickListener forgetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (soundLoaded && soundEnabled) {
                try {
                    soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
                } catch (Exception e) {
                }
            }
            Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
            intent.putExtra("isFromReset", true);
            startActivity(intent);
        }
    };

    /**
     * The 40 ms tick follows the vibration preference, but the 300 ms buzz for a wrong code is not
     * gated by it.
     */
    private void verifyPassword() {
        if (vibrateEnabled) {
            vibrator.vibrate(40);
        }
        // Only an entry of exactly four characters is compared; shorter entries just wait for more
        // digits.
        if (passwordInput.getText().length() == 4) {
            if (!passwordInput.getText().toString().equals(password)) {
                passwordInput.setText("");
                enteredPassword = "";
                enteredDigits.clear();
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(300);
            } else if (MyAppLockService.class != null) {
                // Unlocking needs both static fields of MyAppLockService; the current app is
                // removed from lockedApps and this screen closes with no enter animation and
                // lock_fade_out as its exit animation.
                if (MyAppLockService.currentLockedApp != null && MyAppLockService.lockedApps != null) {
                    MyAppLockService.lockedApps.remove(MyAppLockService.currentLockedApp);
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        }
    }

    /**
     * Fills the dots from the left to match the entry length, so two digits check dot1 and dot2
     * and clear the rest; lengths above four leave the dots as they were.
     */
    void updateDots() {
        switch (enteredPassword.length()) {
            case 0:
                dot1.setChecked(false);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 1:
                dot1.setChecked(true);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 2:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 3:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(false);
                break;
            case 4:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Used from API 21 on: a pool made by the builder, tagged as game sonification, with up to six
     * streams at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initSoundPoolLollipop() {
        soundPool = new SoundPool.Builder().setAudioAttributes
                (new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setMaxStreams(6).build();
    }

    /**
     * Before Lollipop the constructor plays on STREAM_MUSIC with up to ten streams, the same
     * stream whose volume onCreate reads.
     */
    protected void initSoundPoolLegacy() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Starts the home screen in a new task before the default handling finishes this activity, so
     * backing out shows the launcher.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Started early; the task touches views only through runOnUiThread and onPostExecute, and
        // both run after setContentView above.
        new LoadAppIconTask().execute();


        // Fonts
        TextView locktxt = (TextView) findViewById(R.id.textView1);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView2);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView3);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView4);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView5);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView6);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView7);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView8);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView9);
        locktxt.setTypeface(AppLockUtils.typeface);

        locktxt = (TextView) findViewById(R.id.textView0);
        locktxt.setTypeface(AppLockUtils.typeface);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);

        // Lock Background Wallpaper
        String backImage = getFilesDir() + "/lock_bg.jpg";
        // The stored path overrides the default file path; an unset preference keeps the default.
        backImage = prefs.getString("app_bg", backImage);
        // The file path string doubles as Glide's signature, so the cache key changes whenever
        // app_bg points to a different file.
        Glide.with(getApplicationContext()).load(backImage).crossFade().signature(new StringSignature(new File(backImage).toString())).into((ImageView) findViewById(R.id.imageView5));

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Picks how to build the SoundPool by platform level, because SoundPool.Builder only
        // exists from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initSoundPoolLollipop();
        } else {
            initSoundPoolLegacy();
        }

        // Registered before load is called so the callback is in place when loading completes; it
        // sets soundLoaded whatever the status, so even a failed load enables playback attempts.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundLoaded = true;
            }
        });

        clickSoundId = soundPool.load(this, R.raw.click, 1);

        AudioManager mgr = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        int streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = (float) streamVolumeCurrent / streamVolumeMax;

        // Sound defaults to on and vibration to off when these preferences were never saved.
        soundEnabled = prefs.getBoolean("sound_flag_app", true);
        vibrateEnabled = prefs.getBoolean("vib_flag_app", false);

        prefsEditor = prefs.edit();
        passwordInput = (EditText) findViewById(R.id.lock_editText1);
        // Disabling the field keeps the soft keyboard away, so digits come from the keypad
        // buttons.
        passwordInput.setEnabled(false);

        findViewById(R.id.rForget).setOnClickListener(forgetListener);
        findViewById(R.id.rDelete).setOnClickListener(keypadListener);
        findViewById(R.id.r0).setOnClickListener(keypadListener);
        findViewById(R.id.r1).setOnClickListener(keypadListener);
        findViewById(R.id.r2).setOnClickListener(keypadListener);
        findViewById(R.id.r3).setOnClickListener(keypadListener);
        findViewById(R.id.r4).setOnClickListener(keypadListener);
        findViewById(R.id.r5).setOnClickListener(keypadListener);
        findViewById(R.id.r6).setOnClickListener(keypadListener);
        findViewById(R.id.r7).setOnClickListener(keypadListener);
        findViewById(R.id.r8).setOnClickListener(keypadListener);
        findViewById(R.id.r9).setOnClickListener(keypadListener);

        // Touch Handles
        findViewById(R.id.r0).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r1).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r2).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r3).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r4).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r5).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r6).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r7).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r8).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.r9).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.rForget).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new TouchFeedbackListener(getApplicationContext()));


        // The four ToggleButtons act as entry indicators, where checked means that digit position
        // is filled.
        dot1 = (ToggleButton) findViewById(R.id.imageView1);
        dot2 = (ToggleButton) findViewById(R.id.imageView2);
        dot3 = (ToggleButton) findViewById(R.id.imageView3);
        dot4 = (ToggleButton) findViewById(R.id.imageView4);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateDots();

            }
        });
    }

    /*
     * Loads the app icon and name from another thread which is then later
     * displayed
     */

    private class LoadAppIconTask extends AsyncTask<Void, Void, Drawable> {

        /**
         * Looks up the locked package off the main thread; the label is posted to the UI thread at
         * once, while the icon is returned for onPostExecute. If the package is not found the
         * exception is swallowed and null is returned, so both label and icon stay unchanged.
         */
        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable appIcon = null;
            try {
                final ApplicationInfo ai = getPackageManager()
                        .getApplicationInfo(MyAppLockService.currentLockedApp,
                                0);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.lock_textView1))
                                .setText(ai.loadLabel(getPackageManager()));
                    }
                });

                appIcon = ai.loadIcon(getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
            }
            return appIcon;
        }

        @Override
        protected void onPostExecute(Drawable appIcon) {
            // A null icon means the lookup failed, and the image view is left untouched.
            if (appIcon != null) {

                ((ImageView) findViewById(R.id.iv_appicon))
                        .setBackgroundDrawable(appIcon);
            }

            super.onPostExecute(appIcon);
        }

    }

    @Override
    protected void onDestroy() {
        // Frees the SoundPool's resources; the null check covers an activity destroyed before
        // onCreate created the pool.
        if (soundPool != null)
            soundPool.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read each time the screen comes to the front: it is a single instance that is reused,
        // and "Forgot?" may have set a new code since. The default code applies when none is
        // saved; it has three digits, so a four-digit entry can never match it.
        password = prefs.getString("password", "176");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
