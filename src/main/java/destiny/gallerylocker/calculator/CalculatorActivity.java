/*
 * Runs a working four-function calculator whose display also serves as the unlock entry. A
 * TextWatcher compares every display change with the stored password and with its reverse. The
 * password opens MainActivity, at once or after a shake when "mustShake" is set; the reverse opens
 * ListApplicationActivity. Digit keys append to displayBuffer. Each operator key first settles a
 * different pending operator through onClickListenerEqual, then folds the display value into
 * result, runningResult and lastResult. onClickListenerReset restores those to 0, 1 and 1. On
 * first run onCreate sends the user to StartSetPasswordActivity, and onActivityResult takes the
 * new password from its reply.
 */
package destiny.gallerylocker.calculator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.applock.ListApplicationActivity;
import destiny.gallerylocker.applock.MyAppLockService;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.material.CircleButton;
import destiny.gallerylocker.material.PaperButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class CalculatorActivity extends Activity {
    Integer pendingCount = 0;
    int counter = 0;
    /**
     * Tags the first-run StartSetPasswordActivity launch so onActivityResult can recognise that
     * reply and ignore any other.
     */
    int requestCode = 143;
    /**
     * Value parsed from the display at each operator press; it falls back to 0 when the text does
     * not parse.
     */
    float operand;
    /**
     * Loaded in onCreate from "vib_flag" (default false) and, for sound, "sound_flag" (default
     * true); playFeedback reads both.
     */
    boolean vibrateEnabled;
    boolean soundEnabled;
    Vibrator vibrator;
    int clickSoundId;
    /**
     * Half the ring stream's current-to-max volume ratio, e.g. ring 6 of 8 gives 6 / 8 / 2 =
     * 0.375, used for both channels.
     */
    float soundVolume;
    /**
     * Set true by the load-complete listener once the click sample has loaded.
     */
    boolean soundLoaded;
    String pendingText = "";
    String tempText = "";
    String tempText2 = "";
    String tempText3 = "";
    String tempText4 = "";
    /**
     * Starts as the "mpass" preference (default "0000") and is replaced by the "pass" extra after
     * the first-run password screen.
     */
    String password;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Lets only the first shake event launch MainActivity; it is never cleared, so each activity
     * instance launches once.
     */
    boolean shakeTriggered = false;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    ShakeDetector shakeDetector;
    EditText answerEdit;
    int calcState = 1;
    /**
     * Running sum for + and −, starting at 0 so the first operand is taken as typed; the other
     * operators also copy their results into it.
     */
    Float result = 0.0f;
    /**
     * Quotient for ÷; the value 1.0 means no quotient yet, and + and − copy their result here so a
     * division can continue from it.
     */
    Float lastResult=1.0f;
    /**
     * Product for ×, starting at 1 so the first multiply yields the typed number itself.
     */
    Float runningResult=1.0f;
    int versionCode;
    String reversedPassword;
    /**
     * One of '+', '-', '*', '/', '=' after equals, or ' ' after reset; a digit pressed while it is
     * '=' starts a fresh calculation.
     */
    char lastOperator;
    /**
     * Zero until the first division of a chain, telling onClickListenerDivide to take that operand
     * as the dividend rather than the divisor.
     */
    int divideCount;

    PaperButton digit0Button, digit1Button, digit2Button, digit3Button, digit4Button, digit5Button, digit6Button, digit7Button, digit8Button, digit9Button;
    Button equalButton;
    CircleButton plusButton, minusButton, multiplyButton, divideButton, resetButton;
    ImageView deleteButton;

    String displayText="", digit0Text, digit1Text;
    /**
     * Holds the characters typed since the last operator; "" means nothing typed yet, and the keys
     * test that with == and != against the literal.
     */
    String displayBuffer="", digit2Text, digit3Text, digit4Text, digit5Text, digit6Text, digit7Text, digit8Text, digit9Text;
    String displayText2="";
    TextView resultView;
    String displayText3="", inputText;


    public interface ShakeCallback {}
    /**
     * Runs when the display matches the password. With "mustShake" off it opens MainActivity and
     * finishes straight away. Otherwise it registers a fresh ShakeDetector on the accelerometer at
     * SENSOR_DELAY_UI, and the first shake opens MainActivity. Without an accelerometer nothing is
     * registered and the calculator stays open.
     */
    private void registerShakeListener() {
        if (prefs.getBoolean("mustShake", false)) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.unregisterListener(shakeDetector); // the detector of an earlier typing, if any
            shakeDetector = new ShakeDetector();

            if (accelerometer != null) {

                shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void onShake() {

                        if (!shakeTriggered) {
                            shakeTriggered = true;
                            Intent i = new Intent(CalculatorActivity.this,MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
                            CalculatorActivity.this.finish();
                        }
                    }
                });
                sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        } else {
            Intent i = new Intent(CalculatorActivity.this,MainActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
            finish();
        }

    }

    /**
     * Gives key feedback: a 50 ms vibration and/or the click sample at soundVolume on both
     * channels, priority 1, no loop, normal rate.
     */
    private void playFeedback() {
        if (vibrateEnabled) {
            vibrator.vibrate(50L);
        }
        if (soundEnabled) {
            soundPool.play(clickSoundId, soundVolume, soundVolume, 1, 0, 1f);
        }
    }

    SoundPool soundPool;

    /**
     * API 21+ path: a pool of up to 6 streams tagged as game sonification.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {

        AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(6).build();
    }

    /**
     * Compresses the bitmap as quality-100 JPEG into lock_bg.jpg in the app's files directory, on
     * an AsyncTask so the encoding stays off the UI thread; an IOException is only printed.
     */
    void saveBackground(final Context c, final Bitmap b) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                try {
                    FileOutputStream out = new FileOutputStream(new File(getFilesDir()+"/lock_bg.jpg"));
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Pre-Lollipop path using the deprecated constructor: 10 streams on the music stream.
     */
    @SuppressWarnings("deprecation")
    protected void createLegacySoundPool() {

        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Acts only on replies to request 143. On RESULT_OK it clears "isFirstTime", takes the new
     * password from the "pass" extra, shows the hint and creates folders through HintHelper, then
     * refreshes the digit buttons. Any other result finishes the activity, because the calculator
     * cannot unlock anything without a password.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        if ((request == this.requestCode) && (response == RESULT_OK)) {
            SharedPreferences.Editor editPrefs = prefs.edit();
            editPrefs.putBoolean("isFirstTime", false);
            // commit writes synchronously, so the flag is stored before the rest of the method
            // runs.
            editPrefs.commit();

            password = data.getStringExtra("pass");
            Toast.makeText(this, "Enter or Calculate password to open Locker", Toast.LENGTH_SHORT).show();

            HintHelper.showForgetPwdHint(this);
            HintHelper.createFolders(this);
            // Must be recomputed here, or the reverse code would still match the old password.
            reversedPassword = new StringBuffer(password).reverse().toString();

            digit0Button.refresh();
            digit1Button.refresh();
            digit2Button.refresh();
            digit3Button.refresh();
            digit4Button.refresh();
            digit5Button.refresh();
            digit6Button.refresh();
            digit7Button.refresh();
            digit8Button.refresh();
            digit9Button.refresh();
            digit0Button.refresh();


        } else if ((request == this.requestCode) && (response != RESULT_OK)) {
            Toast.makeText(this, "You have to set password to start Application", Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * With nothing typed, the first 0 sets the buffer to "0" instead of reading the button tag;
     * after that each press appends the tag.
     */
    public void onClickListener0(View v){
        playFeedback();
        // Pressing a digit after equals clears the old result, so the digit begins a new number
        // instead of extending the answer.
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        if (displayBuffer != "") {
            digit0Text = (String) digit0Button.getTag();
            displayBuffer=displayBuffer+digit0Text;
            answerEdit.setText(displayBuffer);
        }
        else {
            displayBuffer="0";
            answerEdit.setText(displayBuffer);
        }
    }

    /**
     * Like the other digit keys, it appends whatever String tag the button carries and echoes the
     * whole buffer to the display.
     */
    public void onClickListener1(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit1Text = (String) digit1Button.getTag();
        displayBuffer=displayBuffer+digit1Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener2(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        if(lastOperator == '=') { onClickListenerEqual(equalButton); }
        digit2Text = (String) digit2Button.getTag();
        displayBuffer=displayBuffer+digit2Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener3(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit3Text = (String) digit3Button.getTag();
        displayBuffer=displayBuffer+digit3Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener4(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit4Text = (String) digit4Button.getTag();
        displayBuffer=displayBuffer+digit4Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener5(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit5Text = (String) digit5Button.getTag();
        displayBuffer=displayBuffer+digit5Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener6(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit6Text = (String) digit6Button.getTag();
        displayBuffer=displayBuffer+digit6Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener7(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit7Text = (String) digit7Button.getTag();
        displayBuffer=displayBuffer+digit7Text;
        answerEdit.setText(displayBuffer);
    }

    public void onClickListener8(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit8Text = (String) digit8Button.getTag();
        displayBuffer=displayBuffer+digit8Text;
        answerEdit.setText(displayBuffer);
    }

    /**
     * The last digit key follows the same reset-then-append pattern as keys 1 to 8.
     */
    public void onClickListener9(View v){
        playFeedback();
        if(lastOperator == '=') { onClickListenerReset(resetButton); }
        digit9Text = (String) digit9Button.getTag();
        displayBuffer=displayBuffer+digit9Text;
        answerEdit.setText(displayBuffer);
    }

    /**
     * The ÷ key calls this with its view; equals calls it with null. Trace of 8 ÷ 2 =: with buffer
     * "8", lastResult 1 and divideCount 0, the quotient becomes 8 / 1 = 8. Typing 2 then equals
     * takes the lastResult-not-1 branch, giving 8 / 2 = 4.
     */
    public void onClickListenerDivide(View v){
        playFeedback();
        //division
        if(lastOperator == '+') { onClickListenerEqual(plusButton); }
        else if(lastOperator == '-') { onClickListenerEqual(minusButton); }
        else if(lastOperator == '*') { onClickListenerEqual(multiplyButton); }
        lastOperator = '/';
        inputText = answerEdit.getText().toString();
        try {
            resultView.setText(answerEdit.getText().toString()+" "+lastOperator);
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "calculation not possible", Toast.LENGTH_SHORT).show();
            operand = 0.0f;
        }
        // lastResult still at 1.0 means no quotient yet. divideCount then decides whether the
        // operand becomes the dividend (first press) or divides the current value.
        if((displayBuffer != "") && (lastResult == 1.0f)) {
            if (divideCount==0) {
                lastResult = (operand / lastResult);
                divideCount++;
            }
            else if (operand != 0)
                lastResult = lastResult / operand;
            else
                Toast.makeText(this, "cant divide by zero", Toast.LENGTH_SHORT).show();
            result=lastResult;
            runningResult=lastResult;
            DecimalFormat df = new DecimalFormat("#.####");
            answerEdit.setText(df.format(lastResult));
            displayBuffer="";
        }
        else if((displayBuffer != "") && (lastResult != 1.0f)) {
            try {
                // Parsed operands are floats, so this explicit check is what routes a zero divisor
                // to the toast and keeps lastResult unchanged.
                if (operand == 0) throw new ArithmeticException(); // float division gives Infinity, it never throws
                lastResult = lastResult / operand;
            } catch (Exception e) {
                Toast.makeText(this, "cant divide by zero", Toast.LENGTH_SHORT).show();
            }
            result=lastResult;
            runningResult=lastResult;
            DecimalFormat df = new DecimalFormat("#.####");
            answerEdit.setText(df.format(lastResult));
            displayBuffer="";
        }
        else {
            answerEdit.setText(inputText);
            displayBuffer="";
        }
        resultView.setText(answerEdit.getText().toString()+" "+lastOperator);
        // Only a real key press zeroes the display for the next operand; when equals calls with a
        // null view, the computed answer stays visible.
        if(v != null) { answerEdit.setText("0"); }
    }

    /**
     * Runs the pending operator with a null view so its result stays on screen, then checks for
     * the reset code and marks '='. Operator keys call it to settle a different pending operator,
     * so the reset code is checked mid-chain too. lastOperator stays '=' only until the calling
     * key overwrites it.
     */
    public void onClickListenerEqual(View v){
        playFeedback();
        if(lastOperator == '+') { onClickListenerPlus(null); }
        else if(lastOperator == '-') { onClickListenerMinus(null); }
        else if(lastOperator == '*') { onClickListenerMultiply(null); }
        else if(lastOperator == '/') { onClickListenerDivide(null); }
        // When the display reads 11223344 after the pending operator is settled, ResetActivity
        // opens and the calculator finishes.
        if (answerEdit.getText().toString().equals("11223344")) {
            Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
            startActivity(intent);
            finish();
        }
        lastOperator = '=';
        resultView.setText("");
    }

    /**
     * Subtracts using the typed buffer rather than the display. Trace of 9 − 4 =: first press
     * gives 9 − 0 = 9, then equals gives 9 − 4 = 5.
     */
    public void onClickListenerMinus(View v){
        playFeedback();
        if(lastOperator == '+') { onClickListenerEqual(plusButton); }
        else if(lastOperator == '*') { onClickListenerEqual(multiplyButton); }
        else if(lastOperator == '/') { onClickListenerEqual(divideButton); }
        lastOperator = '-';
        inputText = answerEdit.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible", Toast.LENGTH_SHORT).show();
            operand = 0.0f;
        }
        // A minus with nothing typed and a zero total starts a negative number. Pressing −, 5, −,
        // 3, = gives buffer "-5", then result −5 − 0 = −5, then −5 − 3 = −8.
        if((displayBuffer == "" && result==0.0f)) {
            displayBuffer=displayBuffer+"-";
        }
        else if((displayBuffer != "")) {
            // A zero total means the typed number is the first operand, so it becomes the minuend;
            // otherwise it is taken away from the total.
            if (result == 0.0f) {
                try {
                    result = Float.parseFloat(displayBuffer) - (result);
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible", Toast.LENGTH_SHORT).show();
                    result = 0.0f;
                }
                DecimalFormat df = new DecimalFormat("#.####");
                answerEdit.setText(df.format(result));
                runningResult = result;
                lastResult = result;
                displayBuffer = "";
            }
            else {
                try {
                    result = result - Float.parseFloat(displayBuffer);
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible", Toast.LENGTH_SHORT).show();
                    result = 0.0f;
                }
                DecimalFormat df = new DecimalFormat("#.####");
                answerEdit.setText(df.format(result));
                runningResult = result;
                lastResult = result;
                displayBuffer = "";
            }
        }
        resultView.setText(answerEdit.getText().toString()+" "+lastOperator);
        if(v != null) { answerEdit.setText("0"); }
    }

    /**
     * Multiplies runningResult by the parsed display value. Trace of 2 + 3 × 4 =: + sets result
     * and runningResult to 2. × first settles + to 5 and, finding the buffer empty, keeps 5.
     * Equals then gives 5 × 4 = 20.
     */
    public void onClickListenerMultiply(View v) {
        playFeedback();
        if(lastOperator == '/') { onClickListenerEqual(divideButton); }
        else if(lastOperator == '+') { onClickListenerEqual(plusButton); }
        else if(lastOperator == '-') { onClickListenerEqual(minusButton); }
        lastOperator = '*';
        inputText = answerEdit.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible", Toast.LENGTH_SHORT).show();
            operand = 0.0f;
        }
        if(displayBuffer != "") {
            runningResult=runningResult*operand;
            result=runningResult;
            lastResult=runningResult;
            DecimalFormat df = new DecimalFormat("#.####");
            answerEdit.setText(df.format(runningResult));
            displayBuffer="";
        }
        else {
            answerEdit.setText(inputText);
            displayBuffer="";
        }
        resultView.setText(answerEdit.getText().toString()+" "+lastOperator);
        if(v != null) { answerEdit.setText("0"); }
    }

    /**
     * Adds the parsed display text to result and syncs runningResult and lastResult to the sum.
     * With nothing typed it only reshows result and resyncs, so a repeated + does not add the same
     * number twice.
     */
    public void onClickListenerPlus(View v){
        playFeedback();
        if(lastOperator == '-') { onClickListenerEqual(minusButton); }
        else if(lastOperator == '*') { onClickListenerEqual(multiplyButton); }
        else if(lastOperator == '/') { onClickListenerEqual(divideButton); }
        lastOperator = '+';
        if(displayBuffer != "") {
            try {
                result = result + Float.parseFloat(answerEdit.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, "this calculation not possible", Toast.LENGTH_SHORT).show();
                result = 0.0f;
            }
            DecimalFormat df = new DecimalFormat("#.####");
            answerEdit.setText(df.format(result));
            runningResult=result;
            lastResult=result;
            displayBuffer="";
        }
        else {
            DecimalFormat df = new DecimalFormat("#.####");
            answerEdit.setText(df.format(result));
            runningResult=result;
            lastResult=result;
            displayBuffer="";
        }
        resultView.setText(answerEdit.getText().toString()+" "+lastOperator);
        if(v != null) { answerEdit.setText("0"); }
    }

    public void onClickListenerPoint(View v){
        //add decimal point
        playFeedback();
        // Scans the typed buffer for an existing point so a number never gets a second one; the
        // point is then appended and the buffer echoed.
        boolean hasPoint = false;
        if(displayBuffer != null) {
            for (int i = 0; i < displayBuffer.length(); i++) {
                if (displayBuffer.charAt(i) == '.') {
                    hasPoint = true;
                    break;
                }
            }
        }
        if (!hasPoint){
            if (displayBuffer == null){
                displayBuffer=displayBuffer+"0.";
            }
            else {
                displayBuffer=displayBuffer+".";
            }
        }
        answerEdit.setText(displayBuffer);
    }

    /**
     * Returns every accumulator to its starting value. result goes to 0, runningResult and
     * lastResult to 1, which onClickListenerMultiply and onClickListenerDivide treat as "nothing
     * yet", and divideCount to 0 so the next division takes its operand as the dividend.
     */
    public void onClickListenerReset(View v){
        playFeedback();
        displayBuffer="";
        pendingCount = 0;
        resultView.setText("");
        result = 0.0f;
        runningResult=1.0f;
        lastResult=1.0f;
        lastOperator=' ';
        divideCount=0;
        DecimalFormat df = new DecimalFormat("#.####");
        answerEdit.setText(df.format(result));
    }

    /**
     * Removes the last typed character. With nothing typed it performs a full reset instead, and a
     * long press on the delete key calls it as well.
     */
    public void onClickListener_del(View v) {
        playFeedback();
        if (displayBuffer.length() > 0) {
            StringBuilder str = new StringBuilder(80);
            str.append(displayBuffer);
            str.deleteCharAt(str.length() - 1);
            displayBuffer = str.toString().intern(); // emptied, it is "" itself: the keys test it with == and !=
            answerEdit.setText(displayBuffer);
        }
        else {
            onClickListenerReset(null);
        }
    }

    /**
     * The order matters. Preferences are read before anything that uses them, the layout is set
     * before the views are looked up, and the pool exists before its listener and load call. The
     * password is read before its reverse is computed. The initial "0" is shown before the watcher
     * is attached, so that text is not compared with the password.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        setContentView(R.layout.calc_activity);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Stored in a static field of AppLockUtils so that other screens can reuse the same
        // typeface.
        AppLockUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPool();
        } else {
            createLegacySoundPool();
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundLoaded = true;
            }
        });
        clickSoundId = soundPool.load(this, R.raw.click, 1);

        resultView = (TextView) findViewById(R.id.tvTempText);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Computed once here, so volume changes made while the activity is open do not affect the
        // click.
        soundVolume = actualVolume / maxVolume / 2.0f;

        // Sets the static AppPaths for later screens: the locker folder lives under internal
        // storage, while the restore folder on external storage is named after the app.
        AppPaths.lockerPath = getFilesDir()+"/locker1762";
        AppPaths.currentPath = AppPaths.lockerPath;
        AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

        AppLockUtils.setNightMode(getApplicationContext(), prefs.getBoolean("isNightMode", false));
        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.rlAnswer);
        relLayout.setBackgroundColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white)));

        password = prefs.getString("mpass", "0000");

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to -1 if the package lookup fails.
            versionCode = -1;
        }

        reversedPassword = new StringBuffer(password).reverse().toString();

        // The lock service starts only when the "password" preference has four characters and
        // "startApplock" is on, behind the check on the stored "versionCode".
        if (prefs.getString("password", "000").length() == 4) {
            if (!prefs.getString("versionCode", "14").equals(versionCode)) {
                if (prefs.getBoolean("startApplock", false)) {

                    File fDest = new File(getFilesDir() + "/lock_bg.jpg");
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    if (!fDest.exists()) {
                        // Decodes the default wallpaper asset at screen size and saves it in the
                        // background, so lock_bg.jpg exists before the service needs it.
                        saveBackground(this, AppLockUtils.decodeAssetBitmap(this, "bg/wallpaper1.jpg", metrics.widthPixels, metrics.heightPixels));
                    }
                    startService(new Intent(getApplicationContext(), MyAppLockService.class));

                    // Stores the version code as a String under "versionCode".
                    prefsEditor.putString("versionCode", "" + versionCode);
                    prefsEditor.commit();
                }
            }
        }

        soundEnabled = prefs.getBoolean("sound_flag", true);
        vibrateEnabled = prefs.getBoolean("vib_flag", false);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        password = prefs.getString("mpass", "0000");

        answerEdit = (EditText) findViewById(R.id.ans_edittext);
        answerEdit.setTypeface(AppLockUtils.typeface);

        digit0Button = (PaperButton) findViewById(R.id.char0);
        digit1Button = (PaperButton) findViewById(R.id.char1);
        digit2Button = (PaperButton) findViewById(R.id.char2);
        digit3Button = (PaperButton) findViewById(R.id.char3);
        digit4Button = (PaperButton) findViewById(R.id.char4);
        digit5Button = (PaperButton) findViewById(R.id.char5);
        digit6Button = (PaperButton) findViewById(R.id.char6);
        digit7Button = (PaperButton) findViewById(R.id.char7);
        digit8Button = (PaperButton) findViewById(R.id.char8);
        digit9Button = (PaperButton) findViewById(R.id.char9);

        plusButton = (CircleButton) findViewById(R.id.plus_btn);
        minusButton = (CircleButton) findViewById(R.id.minus_btn);
        multiplyButton = (CircleButton) findViewById(R.id.multiply_btn);
        divideButton = (CircleButton) findViewById(R.id.divide_btn);

        deleteButton = (ImageView) findViewById(R.id.del_btn);
        resetButton = (CircleButton) findViewById(R.id.reset_btn);
        equalButton = (Button) findViewById(R.id.equal_btn);

        // A long press also deletes one character; returning false leaves the event unconsumed.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onClickListener_del(null);
                return false;
            }
        });

        DecimalFormat df = new DecimalFormat("#.####");
        answerEdit.setText(df.format(result));

        // Every display change, including results written by the operator keys, is compared
        // case-insensitively. A computed answer therefore also unlocks: with password "1234", 1000
        // + 234 = shows "1234" and opens the locker.
        answerEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.toString().equalsIgnoreCase(password)) {
                    registerShakeListener();
                } else if (s.toString().equalsIgnoreCase(reversedPassword)) {
                    openAppList();
                }
            }

            // Opens the application list with the same zoom transition and finishes the
            // calculator.
            private void openAppList() {
                Intent i = new Intent(CalculatorActivity.this,ListApplicationActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
                CalculatorActivity.this.finish();

            }
        });
        // On first run the user must set a password; the reply arrives in onActivityResult tagged
        // with requestCode.
        if (prefs.getBoolean("isFirstTime", true)){
            // Go to set password activity
            Intent i = new Intent(getApplicationContext(),StartSetPasswordActivity.class);
            startActivityForResult(i, requestCode);
        }

    }


    /**
     * Releases the sound pool and, if a shake listener was ever set up, unregisters it so the
     * accelerometer stops delivering events.
     */
    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeDetector);
        }
        super.onDestroy();
    }


    /**
     * Does nothing beyond the superclass call; onStop is the same.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }



}
