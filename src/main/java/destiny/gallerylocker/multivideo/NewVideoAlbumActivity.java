/*
 * Shows the device's video folders as a list and passes the videos picked in one of them back to
 * its own caller. onCreate runs loadAlbums in a background task that fills the albums list, then
 * hands the list to a VideoAlbumAdapter or reports that there are no videos. Tapping a row starts
 * NewVidePhotoActivity for that folder with startActivityForResult, and an OK result from it is
 * passed straight through in onActivityResult. The static currentActivity lets the photo screen
 * close this one. onPause runs the same delayed foreground and screen check as that screen.
 */
package destiny.gallerylocker.multivideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.calculator.CalculatorActivity;
import destiny.gallerylocker.calculator.ImportActivity;
import destiny.gallerylocker.multiimage.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewVideoAlbumActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView albumList = null;
	TextView statusView;
	private ArrayList<PhotoItem> albums;
	SharedPreferences preferences;
	VideoAlbumAdapter albumAdapter;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * Set in onCreate to the newest instance; NewVidePhotoActivity finishes this screen through
	 * it.
	 */
	public static Activity currentActivity;
	int requestCode = 800;

	private void loadAlbums() {
		// The group clause below leaves one row per bucket, and the order puts the bucket with the
		// newest date taken first.
		final String[] PROJECTION_BUCKET = new String[] {
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA };

		// closes the selection's parenthesis to group the rows by bucket
		final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
		final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
		final Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = getContentResolver().query(videos, PROJECTION_BUCKET,
				BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
		// An empty result makes moveToFirst false and leaves albums empty; a null cursor throws
		// here, and doInBackground catches it.
		if (cur.moveToFirst()) {
			String bucket;
			String date;
			String data;
			long bucket_id;
			int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketidColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			do {
				bucket = cur.getString(bucketColumn);
				date = cur.getString(dateColumn);
				data = cur.getString(dataColumn);
				bucket_id = cur.getInt(bucketidColumn);
				// Rows with a null or empty bucket name are skipped. Each entry is built from the
				// file's parent folder path and that folder's name, so "/sdcard/Movies/a.mp4"
				// gives "/sdcard/Movies" and "Movies".
				if (bucket!=null && bucket.length()>0) {
				File f=new File(data);
				
					albums.add(new PhotoItem(f.getParent(), false,f.getParentFile().getName(), false));}
			} while (cur.moveToNext());

		}
		cur.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only an OK result carrying data is forwarded, so a cancelled pick leaves this list open.
		if (resultCode == RESULT_OK && data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_album);
		AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
		currentActivity = this;
		findViewById(R.id.head)
				.setBackgroundColor(
						getResources().getColor(R.color.toolbar_color_unselected));
		TextView t1 = (TextView) findViewById(R.id.textView1);
		t1.setText("Video Albums");
		t1.setTypeface(AppLockUtils.typeface);
		TextView t2 = (TextView) findViewById(R.id.textView2);
		t2.setTypeface(AppLockUtils.typeface);
		// The same view as t2, used for the loading and empty messages.
		statusView = (TextView) findViewById(R.id.textView2);
		
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		albumList = (ListView) findViewById(R.id.listView);
		albumList.setOnItemClickListener(this);
		albums = new ArrayList<PhotoItem>();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

				statusView.setVisibility(View.VISIBLE);
				statusView.setText("Loading gallery...");
				// After 5 s the message changes, but only if rows have already arrived and the
				// status is still showing.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (albums.size() > 0
								&& statusView.getVisibility() == View.VISIBLE) {
							Animation anim=AnimationUtils.loadAnimation(currentActivity,
									R.anim.fade_in);
							
							statusView.startAnimation(anim);
							statusView.setText("just few moments more..");
						}
					}
				}, 5000);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {
				try {
					loadAlbums();
				} catch (Exception t) {
					// The toast needs runOnUiThread because doInBackground runs off the UI thread;
					// albums keeps any rows added before the failure.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Error getting video albums,try again later",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onAlbumsLoaded(result);
			}

			protected void onAlbumsLoaded(Void v) {
				// When there are no albums, the status stays visible with "No Videos" and no
				// adapter is set.
				if (albums.size() < 1) {
					
					statusView.setText("No Videos");
				} else {
					albumAdapter = new VideoAlbumAdapter(
							NewVideoAlbumActivity.this, albums);
					albumList.setAdapter(albumAdapter);
					statusView.setVisibility(View.GONE);
				}
			}
		}.execute();

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(),
				NewVidePhotoActivity.class);
		// The folder name, not the bucket name, becomes the album that NewVidePhotoActivity
		// matches against bucket_display_name.
		intent.putExtra("albumName", albums.get(position).name);
		startActivityForResult(intent, requestCode);
	}



	@Override
	protected void onPause() {
		if (telephonyManager != null) {

			final Timer leaveTimer = new Timer();
			// Same one-shot check as the photo screen; here it finishes the import screen, the
			// main screen and this one.
			leaveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					leaveTimer.cancel(); // one run only: its thread ends with it
					try {
						boolean isPhoneRinging = AppLockUtils
								.isPhoneRinging(telephonyManager);
						if (isPhoneRinging
								|| !(AppLockUtils
										.getCurrentPackage(getApplicationContext())
										.equals(getPackageName()))) {
							ImportActivity.instance.finish();
							MainActivity.instance.finish();
							NewVideoAlbumActivity.this.finish();

						}

						if (!AppLockUtils.isScreenOn(powerManager)) {
							startActivity(new Intent(getApplicationContext(),
									CalculatorActivity.class));

							ImportActivity.instance.finish();
							MainActivity.instance.finish();
							NewVideoAlbumActivity.this.finish();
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
		// Preferences are fetched only on the first resume and reused after that.
		if (preferences == null)
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		
		boolean hideAd = preferences.getBoolean("hideAd", true);
		if (!hideAd) {

		}
		super.onResume();
	}
}
