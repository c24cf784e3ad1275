/*
 * Runs as a foreground service that checks which package is in the foreground every 500 ms while
 * the screen is on, and starts AppLockActivity when that package is in the locked list. The list
 * is a static copy loaded from LockedAppStore, and broadcasts change it: refresh reloads it,
 * remove drops one package, and stop ends the service. After a lock screen is shown, justUnlocked
 * makes the next visit to the home launcher reload the list, which brings back apps removed in the
 * meantime. If the service is destroyed without a stop broadcast, it sends
 * "sure.unstoppable.service".
 */
package destiny.gallerylocker.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAppLockService extends Service {
	/**
	 * Static; holds the last locked package that triggered AppLockActivity.
	 */
	public static String currentLockedApp;

	ActivityManager activityManager;
	PowerManager powerManager;
	TimerTask monitorTask;
	Timer timer;
	/**
	 * Static and replaced wholesale on reload; it is written by both the timer thread and the
	 * receiver on the main thread.
	 */
	public static ArrayList<String> lockedApps;
	/**
	 * Set once a lock screen is shown; the next poll that finds the home launcher in front reloads
	 * the list and clears it.
	 */
	private static boolean justUnlocked;
	public boolean running = true;
	private boolean helperStarted;
	/**
	 * Package of the default home launcher; polls that see it never lock anything.
	 */
	String homePackage;
	BroadcastReceiver receiver;
	/**
	 * True once stopMonitoring has unregistered the receiver, so onDestroy does not unregister it
	 * a second time.
	 */
	boolean stopping;
	SharedPreferences prefs;

	private void launchPatternLock(final String packageName) {
	}

	private void removeLockedApp(String packName) {
		lockedApps.remove(packName);
	}

	@SuppressLint("InlinedApi")
	private void showForegroundNotification() {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		String title = getString(R.string.app_name);
		String text = getString(R.string.app_name);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				this);
		notification.setSmallIcon(R.drawable.icon);
		notification.setContentTitle(title);
		notification.setContentText(text);
		notification.setWhen(System.currentTimeMillis());
		notification.setContentIntent(pendingIntent);
		notification.setOngoing(true);
		notification.setPriority(Notification.PRIORITY_DEFAULT);
		// Showing an ongoing notification that opens MainActivity lets the service run in the
		// foreground.
		startForeground(0x00ABCD32, notification.build());
	}

	private void startForegroundAndHelper() {
		showForegroundNotification();
		if (!helperStarted)
			HelperService.start(this);
	}

	/**
	 * Unregisters the receiver and leaves the foreground before stopSelf, then marks stopping so
	 * onDestroy skips its own cleanup.
	 */
	private void stopMonitoring() {
		Log.d("sure", "do stopself");
		stopping = true;
		unregisterReceiver(receiver);
		stopForeground(true);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void reloadLockedApps() {
		// Loads a new list from storage; an empty list stops the service at once, including when
		// this is called from onCreate.
		lockedApps = new LockedAppStore(this.getApplicationContext()).getLockedApps();
		if (lockedApps.size() == 0)
			stopMonitoring();
	}

	@Override
	public void onCreate() {
		prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		activityManager = (ActivityManager) this.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		powerManager = (PowerManager) this.getApplicationContext()
				.getSystemService(POWER_SERVICE);
		startForegroundAndHelper();
		System.out.println("service start");

		// get home package
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Resolves the default activity for the HOME intent to learn which package is the
		// launcher.
		final ResolveInfo res = this.getPackageManager().resolveActivity(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		homePackage = res.activityInfo.packageName;

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(AppLockUtils.REFRESH_LIST_ACTION)) {
					reloadLockedApps();
				} else if (intent.getAction().equals(
						AppLockUtils.STOP_SELF_ACTION)) {
					stopMonitoring();
				} else if (intent.getAction().equals(
						AppLockUtils.REMOVE_APP_ACTION)) {
					removeLockedApp(intent.getStringExtra("packName"));
				}
			}
		};
		IntentFilter filter = new IntentFilter(AppLockUtils.REFRESH_LIST_ACTION);
		filter.addAction(AppLockUtils.STOP_SELF_ACTION);
		filter.addAction(AppLockUtils.REMOVE_APP_ACTION);
		registerReceiver(receiver, filter);
		// The list is loaded before the timer starts, so the first poll already has it.
		reloadLockedApps();

		monitorTask = new TimerTask() {

			@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
			@Override
			public void run() {
				if (AppLockUtils.isScreenOn(powerManager)) {

					// Stays "" when the lookup throws, which matches neither the home launcher nor
					// any locked app, so that tick does nothing; a null result ends the tick.
					String current = "";
					try {
						current = AppLockUtils
								.getForegroundPackage(getApplicationContext());
					} catch (Exception e) {
					}
					if (current == null)
						return;
					if (justUnlocked && current.equals(homePackage)) {
						lockedApps = new LockedAppStore(
								getApplicationContext()).getLockedApps();
						justUnlocked = false;
					}
					Log.d("sure", "current: " + current);
					if (!current.equals(homePackage)) {
						// A copy: the main thread may remove apps from the list meanwhile.
						for (String packName : new ArrayList<>(lockedApps))
							if (current.equals(packName)) {
								currentLockedApp = packName;
								if (prefs.getBoolean("isPattern", false)) {
									System.out.println("service pattern");
									launchPatternLock(packName);
								} else {
									System.out
											.println("service passcode");
									Intent lockIntent = new Intent(
											getApplicationContext(),
											AppLockActivity.class);
									lockIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getApplicationContext().startActivity(
											lockIntent);
								}
								justUnlocked = true;
							}
					}

				}
			}
		};
		timer = new Timer();
		// First poll after 500 ms, then one every 500 ms on the Timer's thread.
		timer.schedule(monitorTask, 500, 500);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		try {
			timer.cancel();
			monitorTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the receiver is still registered, no stop request came, so it is unregistered here
		// and the restart broadcast is sent.
		if (!stopping) {
			unregisterReceiver(receiver);
			sendBroadcast(new Intent("sure.unstoppable.service"));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("service opened");
		// START_STICKY asks the system to recreate the service after killing it; the restart goes
		// through onCreate, which reloads the list again.
		return START_STICKY;
	}
}
