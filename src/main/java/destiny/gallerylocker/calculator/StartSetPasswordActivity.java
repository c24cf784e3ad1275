/*
 * Runs first-time password setup in two panels of one layout. The first panel takes the new
 * password twice and, when both match, fades out to show the second panel for a security question
 * and answer. Save writes the question, answer and password to the default SharedPreferences, then
 * returns the password in the "pass" extra with RESULT_OK and finishes. The newPassword field
 * carries the value from the first panel's button to the second panel's button.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;

public class StartSetPasswordActivity extends Activity {
    /**
     * Refilled on every create-button press; the save button reads newPassword, so it holds the
     * last value checked on the first panel.
     */
    String newPassword, repeatPassword;

    private void showMessage(String str) {
        Toast.makeText(StartSetPasswordActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                (this).edit();

        final EditText newPasswordField = (EditText) findViewById(R.id.new_pwd);
        final EditText repeatPasswordField = (EditText) findViewById(R.id.repeat_pwd);
        final EditText questionField = (EditText) findViewById(R.id.et_que);
        final EditText answerField = (EditText) findViewById(R.id.et_ans);
        final LinearLayout op1Layout = (LinearLayout) findViewById(R.id.llOp1);
        final LinearLayout op2Layout = (LinearLayout) findViewById(R.id.llOp2);

        final Button createBtn = ((Button) findViewById(R.id.create_btn));
        // Loads the shared font from the "tf.ttf" asset only when no other screen has loaded it
        // yet; the setTypeface calls below rely on it.
        if (AppLockUtils.typeface == null) {
            AppLockUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");

        }
        createBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newPassword = newPasswordField.getText().toString();
                repeatPassword = repeatPasswordField.getText().toString();

                // The checks run in order: empty new password, empty repeat, then mismatch.
                // Passwords are not trimmed, so "12" and "12 " count as different and show the
                // mismatch message.
                if (newPassword.length() < 1) {
                    showMessage("Please Enter New Password");
                } else if (repeatPassword.length() < 1) {
                    showMessage("Please reEnter Password");
                } else if (repeatPassword.equals(
                        newPassword)) {
                    // The listener is attached before the fade-out starts. When the fade ends, the
                    // first panel goes GONE and the second becomes visible and fades in.
                    final Animation fadeOut = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.fade_out);
                    final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.fade_in);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            op1Layout.setVisibility(View.GONE);
                            op2Layout.setVisibility(View.VISIBLE);
                            op2Layout.startAnimation(fadeIn);
                        }
                    });
                    op1Layout.startAnimation(fadeOut);
                } else
                    showMessage("Please reEnter Correct Password");
            }
        });
        Button saveBtn = ((Button) findViewById(R.id.save_btn));
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String que = questionField.getText().toString();
                String ans = answerField.getText().toString();
                // The question and answer must contain something besides whitespace, but the
                // untrimmed text is what gets saved.
                if (que.trim().length() < 1) {
                    showMessage("Please Enter Question");
                } else if (ans.trim().length() < 1) {
                    showMessage("Please Enter Answer");
                } else {
                    editor.putString("seq_question", que);
                    editor.putString("seq_answer", ans);
                    editor.putString("mpass", newPassword);
                    // commit() writes synchronously, so the values are stored before the result is
                    // set and the activity finishes.
                    editor.commit();
                    Intent resultIntent = new Intent();
                    // The password goes back in the result intent as well as into preferences
                    // under "mpass".
                    resultIntent.putExtra("pass", newPassword);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        });

        ((TextView) findViewById(R.id.textView1))
                .setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2))
                .setTypeface(AppLockUtils.typeface);

        ((TextView) findViewById(R.id.textView3))
                .setTypeface(AppLockUtils.typeface);

        // The "style.otf" font replaces the shared font that textView1 got a few lines above, and
        // it also applies to the header.
        Typeface typeface = Typeface.createFromAsset(
                getAssets(), "style.otf");
        ((TextView) findViewById(R.id.header_text))
                .setTypeface(typeface);
        ((TextView) findViewById(R.id.textView1))
                .setTypeface(typeface);


        ((TextView) findViewById(R.id.tvOption1))
                .setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvOption2))
                .setTypeface(AppLockUtils.typeface);
        if (AppLockUtils.typeface != null) {
            saveBtn.setTypeface(AppLockUtils.typeface);
            createBtn.setTypeface(AppLockUtils.typeface);
            newPasswordField.setTypeface(AppLockUtils.typeface);
            repeatPasswordField.setTypeface(AppLockUtils.typeface);
            answerField.setTypeface(AppLockUtils.typeface);
            questionField.setTypeface(AppLockUtils.typeface);
        }
    }

    @Override
    protected void onPause() {
        // Sets the exit animation before the pause completes; onResume sets the entry animation in
        // the same way.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
}
