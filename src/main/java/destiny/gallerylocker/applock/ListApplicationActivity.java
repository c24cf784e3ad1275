/*
 * Shows the installed apps and lets the user lock or unlock each one by tapping it, storing every
 * choice through LockedAppStore. On create it sends the user to SetAppPwdActivity while the
 * "passSet" preference is still true, asks for usage access when it is missing, writes a default
 * lock background once and starts MyAppLockService. On pause it stores in "startApplock" whether
 * any app is locked, then either tells the service to reload its list or tells it to stop. One
 * second after pausing, a timer closes this screen and MainActivity when a call rings or the user
 * has left the app, and opens CalculatorActivity when the screen is off.
 */
package destiny.gallerylocker.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.nineoldandroids.animation.Animator;
import com.daimajia.androidanimations.library.YoYo;

import destiny.gallerylocker.AdsManager;
import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.model.AppItem;
import destiny.gallerylocker.applock.model.AppListAdapter;
import destiny.gallerylocker.calculator.CalculatorActivity;
import destiny.gallerylocker.calculator.HintHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ListApplicationActivity extends Activity implements
		OnItemClickListener, AppListAdapter.AppListAdapterListener {

	LockedAppStore lockedAppStore;
	/**
	 * Static so other classes can reach the list's adapter; a new one replaces it on every
	 * onCreate.
	 */
	public static AppListAdapter appAdapter;
	TextView hintView;
	SharedPreferences.Editor editor;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * Static handle to the latest instance, used by the delayed permission prompt and by the pause
	 * timer's foreground check.
	 */
	public static ListApplicationActivity current;
	SharedPreferences prefs;
	/**
	 * Set before the usage-access settings screen opens, so the pause timer does not treat leaving
	 * for that screen as leaving the app; onResume clears it.
	 */
	private boolean usageAccessRequested;
	private final int requestCodePassword = 1231;
	/**
	 * True from the moment the password screen is launched until it returns RESULT_OK.
	 */
	boolean passSetPending;
	/**
	 * Arms the double-press exit for two seconds after the first back press.
	 */
	boolean backPressedOnce;

	@Override
	public void hideHintText() {
		hintView.setVisibility(View.GONE);
	}

	/**
	 * Compresses the bitmap to a JPEG at quality 100 in lock_bg.jpg under the files directory, on
	 * a background thread; an IOException is only printed, so no file is written.
	 */
	@SuppressLint("StaticFieldLeak")
	void saveWallpaper(Context context, final Bitmap wallpaper) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg) {
				try {
					FileOutputStream out = new FileOutputStream(new File(getFilesDir()
							+ "/lock_bg.jpg"));
					wallpaper.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void onLockStateChanged(boolean locked) {

	}

	/**
	 * True when at least one activity can handle the intent with MATCH_DEFAULT_ONLY; used so the
	 * permission dialog only appears when the usage-access settings screen exists.
	 */
	public boolean isIntentHandled(Intent intent) {
		return (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.size() > 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void requestUsageAccess() {
		// Must be set before startActivityForResult, because that call pauses this activity and
		// the pause timer reads the flag.
		usageAccessRequested = true;
		Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the password request code is handled here. RESULT_OK stores passSet as false so
		// later launches skip the password screen; any other result finishes the activity, because
		// the app list is not usable without a password.
		if (Activity.RESULT_OK == resultCode
				&& requestCode == requestCodePassword) {
			editor.putBoolean("passSet", false);
			editor.commit();
			passSetPending = false;
		} else if (requestCode == requestCodePassword
				&& Activity.RESULT_OK != resultCode) {
			Toast.makeText(this, "Must Choose password for app lock",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// When opened from MainActivity, back works normally; otherwise, as the root screen, it
		// needs a second press within 2000 ms, e.g. presses 1.5 s apart exit but presses 2.5 s
		// apart only show the toast again.
		if (MainActivity.instance != null)
			super.onBackPressed();
		else {
			if (backPressedOnce)
				super.onBackPressed();
			else {
				backPressedOnce = true;
				Toast.makeText(this, "Please click BACK again to exit",
						Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						backPressedOnce = false;
					}
				}, 2000);
			}
		}

	}

	@SuppressLint("StaticFieldLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while the list is open; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_applist);

		AdsManager.showFacebookBanner(this,
				(RelativeLayout) findViewById(R.id.adViewContainer_Banner),
				AdsManager.facebookUnitIdThree);

		current = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
		findViewById(R.id.all_ll).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));
		// Stored statically in AppLockUtils so other screens can reuse the loaded font.
		AppLockUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
		hintView = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		editor = prefs.edit();

		((TextView) findViewById(R.id.textView1))
				.setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView2))
				.setTypeface(AppLockUtils.typeface);

		ListView listView = (ListView) findViewById(R.id.listView1);
		// Rows are tinted with the saved "PrimaryColor", falling back to the unselected toolbar
		// color.
		appAdapter = new AppListAdapter(this,
				prefs.getInt("PrimaryColor", getResources().getColor(R.color.toolbar_color_unselected)));
		appAdapter.setListener(this);
		listView.setAdapter(appAdapter);
		listView.setOnItemClickListener(this);
		lockedAppStore = new LockedAppStore(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Runs only while lock_bg.jpg is absent, so the default wallpaper, scaled to the display
		// size, is written once and never overwrites a saved one.
		if (!new File(getFilesDir() + "/lock_bg.jpg").exists())
			saveWallpaper(
					this,
					AppLockUtils.decodeAssetBitmap(this, "bg/wallpaper1.jpg",
							displaymetrics.widthPixels,
							displaymetrics.heightPixels));
		// Only above KITKAT_WATCH, where usage stats exist; the prompt is posted 1000 ms later so
		// it appears over the laid-out screen.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !HintHelper.hasUsageStatsPermission(current))
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isIntentHandled(new Intent(
							"android.settings.USAGE_ACCESS_SETTINGS")))
						HintHelper.showPermissionDialog(current);
				}
			}, 1000);
		// if password is not set then force user to set
		if (prefs.getBoolean("passSet", true)) {
			// A missing "passSet" reads as true, so a first launch always goes to the password
			// screen; onActivityResult handles the outcome.
			passSetPending = true;
			Intent launchIntent = new Intent(getApplicationContext(),
					SetAppPwdActivity.class);
			startActivityForResult(launchIntent, requestCodePassword);
		}
		// The hint and back buttons only show when MainActivity is open; otherwise both are hidden
		// and exit goes through the double back press.
		if (MainActivity.instance != null) {
			findViewById(R.id.rlHint).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder = new AlertDialog.Builder(
								ListApplicationActivity.this,
								android.R.style.Theme_Material_Light_Dialog_Alert);
					else
						builder = new AlertDialog.Builder(
								ListApplicationActivity.this);
					builder.setTitle("Hint (Shortcut)");
					builder.setIcon(R.drawable.icon_hint);
					builder.setMessage(getResources().getString(R.string.hint_applock));
					builder.setNeutralButton("Ok Got it",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
			findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else {
			findViewById(R.id.rlHint).setVisibility(View.GONE);
			findViewById(R.id.rlBack).setVisibility(View.GONE);
		}
		// Started on every create; the service stops itself whenever its reload finds no locked
		// apps.
		startService(new Intent(this, MyAppLockService.class));
		findViewById(R.id.rlSettings).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AdsManager.showFacebookInterstitial(
						ListApplicationActivity.this,
						AdsManager.facebookUnitIdTwo);
				startActivity(new Intent(getApplicationContext(),
						ApplockSettingActivity.class));
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Also destroys the static banner and interstitial ad objects kept by AdsManager.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (AdsManager.facebookBanner != null)
			AdsManager.facebookBanner.destroy();
		if (AdsManager.facebookInterstitial != null)
			AdsManager.facebookInterstitial.destroy();
	}

	@Override
	public void onItemClick(AdapterView<?> av, final View view, int position,
			long rowId) {
		final AppItem item = (AppItem) appAdapter.getItem(position);
		// Rows without a package name are ignored. Otherwise the flag flips and is stored as 1 or
		// 0. The lock icon only changes visibility when the 300 ms pulse ends, so the icon being
		// hidden still pulses first.
		if (item.hasPackageName()) {
			item.enabled = !item.enabled;
			lockedAppStore.setAppLocked(item.packageName, item.enabled ? 1 : 0);
			YoYo.with(Techniques.Pulse).duration(300)
					.interpolate(new AccelerateDecelerateInterpolator())
					.withListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							view.findViewById(R.id.applist_item_image)
									.setVisibility(
											item.enabled ? View.VISIBLE
													: View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).playOn(view.findViewById(R.id.applist_item_image));
		}

	}

	@Override
	protected void onPause() {
		// save on shared
		boolean startService = (lockedAppStore != null && lockedAppStore.getLockedApps().size() > 0);
		// Any locked app keeps the service running and makes it reload the stored list; an empty
		// list writes false and broadcasts the stop action instead.
		if (startService) {
			editor.putBoolean("startApplock", true);
			editor.commit();
			startService(new Intent(this, MyAppLockService.class));
			this.sendBroadcast(new Intent(AppLockUtils.REFRESH_LIST_ACTION));
		} else {
			editor.putBoolean("startApplock", false);
			editor.commit();
			this.sendBroadcast(new Intent(AppLockUtils.STOP_SELF_ACTION));

		}
		if (telephonyManager != null) {
			// A one-shot check 1000 ms after pausing, run on the Timer's own thread; a ringing
			// phone or a foreground package other than this app (unless usage access was just
			// requested) closes both screens.
			final Timer leaveTimer = new Timer();
			leaveTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					leaveTimer.cancel(); // one run only: its thread ends with it
					try {
						if (AppLockUtils.isPhoneRinging(telephonyManager)
								|| !AppLockUtils.getCurrentPackage(current).contains(
										getPackageName()) && !usageAccessRequested) {
							if (MainActivity.instance != null) {
								MainActivity.instance.finish();
								MainActivity.instance = null;
							}
							finish();
						}
						// A screen that is off when the timer fires sends the user to
						// CalculatorActivity, so coming back shows that screen instead of the
						// list.
						if (!AppLockUtils.isScreenOn(powerManager)) {
							startActivity(new Intent(getApplicationContext(),
									CalculatorActivity.class));
							if (MainActivity.instance != null) {
								MainActivity.instance.finish();
								MainActivity.instance = null;
							}
							finish();
						}
					} catch (Exception e) {
					}
				}
			}, 1000);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads the preferences if they are missing, so the code that reads them later does not
		// get null.
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(this
					.getApplicationContext());
		// Returning here ends any trip to the usage-access settings, so the next pause checks the
		// foreground app again.
		usageAccessRequested = false;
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
