/*
 * Resets the app password once the user answers the saved security question. The Save button works
 * in two steps. While the new-password fields are hidden, it checks the answer against seq_answer
 * and then either reveals those fields or, when opened for a reset without a pattern lock, opens
 * SetAppPwdActivity. Once the fields are visible, it checks that the two entries match, stores the
 * password as mpass and sends the user to the home screen.
 */
package destiny.gallerylocker.calculator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.applock.SetAppPwdActivity;

public class ResetActivity extends Activity {

	LinearLayout passwordLayout;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// setStatusBarColor exists only from Lollipop on, hence the version check.
			window.setStatusBarColor(0xFF303F9F);
		}

		setContentView(R.layout.activity_reset_password_new);

		final boolean isFromReset = getIntent().getBooleanExtra("isFromReset", false);
		passwordLayout = (LinearLayout) findViewById(R.id.llNewPwd);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor, created here and reused by the save handler.
		final SharedPreferences.Editor editor = sp.edit();
		// Null when no answer was ever saved; equalsIgnoreCase(null) returns false, so every
		// answer is then rejected as incorrect.
		final String savedAnswer = sp.getString("seq_answer", null);

		final EditText newPwdEdit = (EditText) findViewById(R.id.new_pwd);
		final EditText repeatPwdEdit = (EditText) findViewById(R.id.repeat_pwd);

		TextView queTextView = (TextView) findViewById(R.id.tv_que);
		final EditText ansEdit = (EditText) findViewById(R.id.et_ans);

		ansEdit.setTypeface(AppLockUtils.typeface);
		newPwdEdit.setTypeface(AppLockUtils.typeface);
		repeatPwdEdit.setTypeface(AppLockUtils.typeface);

		queTextView.setText(sp.getString("seq_question", "Doesn't save any question yet."));
		queTextView.setTypeface(AppLockUtils.typeface);

		((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);

		findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						String pass1 = newPwdEdit.getText().toString();
						String pass2 = repeatPwdEdit.getText().toString();

						String ans = ansEdit.getText().toString();

						// The visibility of the new-password fields marks the step: hidden means
						// the answer is still being checked.
						if (passwordLayout.getVisibility() != View.VISIBLE) {

							// Only the empty check trims. A saved answer Paris accepts paris but
							// rejects paris followed by a space.
							if (ans.trim().length() < 1) {
								showToast("Please Enter Answer First");
							} else if (!ans.equalsIgnoreCase(savedAnswer)) {
								showToast("Incorrect Answer!!!");
							} else if (!isFromReset) {
								// reveal the new password fields
								passwordLayout.setVisibility(View.VISIBLE);
								passwordLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));


							} else if (!sp.getBoolean("isPattern", false)) {
								// Coming from a reset with a pattern lock set, a correct answer
								// does nothing.
								startActivity(new Intent(getApplicationContext(), SetAppPwdActivity.class));
							}

						} else {

							// Lengths are not trimmed, so a single space is accepted as a
							// password.
							if (pass1.length() < 1) {
								showToast("Please Enter New Password");
							} else if (pass2.length() < 1) {
								showToast("Please reEnter Password");
							} else if (pass2.equals(pass1)) {
								// commit writes synchronously, so the new password is stored
								// before the screen leaves.
								editor.putString("mpass", pass1);
								editor.commit();

								Toast.makeText(getApplicationContext(), "Password has been reset.", Toast.LENGTH_SHORT).show();

								// go to the home screen
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								finish();

							} else {
								showToast("Both passwords did not match.");
							}

						}

					}
				});
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onPause() {
		// Exit animation for this screen, played when it pauses.
		overridePendingTransition(0, R.anim.exit);

		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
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
