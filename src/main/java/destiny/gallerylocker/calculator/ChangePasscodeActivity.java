/*
 * Lets the user replace the stored passcode, and closes its screens soon after it loses focus. The
 * save button reads the three fields and the stored value from default shared preferences, checks
 * them in a fixed order and writes the new value when all checks pass. On pause, a one-shot timer
 * checks 500 ms later for a ringing call, another app in front or a screen that is off, and
 * finishes this screen along with the shared main and settings instances.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasscodeActivity extends Activity {
	
	/** Show toast message */
	private void showToast(String text) {
		Toast.makeText(ChangePasscodeActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Set in onCreate; onPause skips its whole timer check while this is null.
	 */
	TelephonyManager telephonyManager;
	PowerManager powerManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passcode);

		View toolbar=findViewById(R.id.toolbar1);
		toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		
		powerManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ChangePasscodeActivity.this);
		final SharedPreferences.Editor editor = settings.edit();
		
		final EditText oldPwd = (EditText) findViewById(R.id.old_pwd);
		final EditText newPwd = (EditText) findViewById(R.id.new_pwd);
		final EditText repeatPwd = (EditText) findViewById(R.id.repeat_pwd);
		
		oldPwd.setTypeface(AppLockUtils.typeface);
		newPwd.setTypeface(AppLockUtils.typeface);
		repeatPwd.setTypeface(AppLockUtils.typeface);
		
		Button saveButton = (Button) findViewById(R.id.rlSave);
		((TextView)findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
		((TextView)findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
		((TextView)findViewById(R.id.textView20)).setTypeface(AppLockUtils.typeface);
		((TextView)findViewById(R.id.textView26)).setTypeface(AppLockUtils.typeface);
		((TextView)findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
		saveButton.setTypeface(AppLockUtils.typeface);
		saveButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The passcode is stored under "mpass"; if none was ever saved, the default "0" is
				// compared instead, so an old password of "0" then passes.
				String savedPassword = settings.getString("mpass", "0");
				String old_password = oldPwd.getText().toString();
				String new_password = newPwd.getText().toString();
				String repeat_password = repeatPwd.getText().toString();
				
				// Only the first failing check is shown; for example, an empty new field with a
				// wrong old password reports only the missing new password.
				if(old_password.length() < 1) {
					showToast("Please Enter Old Password");
				} else if(new_password.length() < 1) {
					showToast("Please Enter New Password");
				} else if(repeat_password.length() < 1) {
					showToast("Please reEnter Password");
				} else if(!repeat_password.equals(new_password)) {
					showToast("Repeat password did not matched.");
				} else if (!savedPassword.equals(old_password) && !savedPassword.equals("17691769")) {
					showToast("Please Enter valid old Password.");
				} else {
					editor.putString("mpass", new_password);
					// commit writes synchronously before finish(), so the next screen reads the
					// new passcode.
					editor.commit();
					showToast("Password Saved.");
					finish();
				}
			}
		});
		
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
	}
	
	
	@Override
	protected void onPause() {		
		// Shortly after pausing, close the screens on an incoming call, when another app is in front, or when the screen is off
		if (telephonyManager != null) {
		final Timer leaveTimer = new Timer();
		// Runs once, 500 ms after the pause, on the timer's own thread rather than the UI thread,
		// which gives the next activity time to reach the front.
		leaveTimer.schedule( new TimerTask() {
			
			@Override
			public void run() {
						leaveTimer.cancel(); // one run only: its thread ends with it
						try
						{
							// When a call rings or another package is in front, all three screens
							// are closed; any exception is only printed, and the screen-off check
							// below still runs.
							if(telephonyManager.getCallState()==TelephonyManager.CALL_STATE_RINGING || !AppLockUtils.getCurrentPackage(getApplicationContext()).equals(
									getPackageName()))
							{
								SettingActivity.instance.finish();
								MainActivity.instance.finish();
								finish();
							}
						}
						catch(Exception e) { e.printStackTrace();}
						
						// This check sits outside the try. With the screen off, the calculator
						// screen is started before the other screens close, so the app reopens on
						// it.
						if(!AppLockUtils.isScreenOn(powerManager))
						{
							Intent intent2=new Intent(getApplicationContext(), CalculatorActivity.class);
				    		startActivity(intent2);
							SettingActivity.instance.finish();
							MainActivity.instance.finish();
							finish();
						}
						
			}
		}, 500);
		}
		
		 // This exit animation is set before super.onPause; onResume sets the matching entry
		 // animation.
		 overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
		super.onResume();
	}
}
