/*
 * Lists the videos of one album, named by the albumName intent extra, in a selectable grid and
 * returns the chosen file paths to its caller. onCreate starts a background MediaStore query. When
 * the query finishes on the UI thread, it fills the header and, if any videos exist, builds an
 * ImageGridAdapter whose selection changes come back through onItemPicked. The Get Selected button
 * sends the paths as the "paths" extra with RESULT_OK and finishes. On pause a one-shot timer
 * checks a second later whether the app has left the foreground or the screen is off, and if so
 * closes this screen and the others reachable through static instances.
 */
package destiny.gallerylocker.multivideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.calculator.CalculatorActivity;
import destiny.gallerylocker.calculator.ImportActivity;
import destiny.gallerylocker.callback.IntCallback;
import destiny.gallerylocker.multiimage.ImageGridAdapter;
import destiny.gallerylocker.multiimage.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewVidePhotoActivity extends Activity implements
		View.OnClickListener, IntCallback {

	private GridView gridView = null;
	TextView selectedCountView;
	ImageGridAdapter videoGridAdapter;
	ImageView albumThumb;
	TextView albumNameView;
	TextView videoCountView;
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	/**
	 * Runs on the background thread. Rows come newest first by date taken, and each becomes a
	 * PhotoItem built from its file path and file name.
	 */
	private ArrayList<PhotoItem> queryVideos(String bucket) {

		ArrayList<PhotoItem> vids = new ArrayList<PhotoItem>();
		Cursor c = null;
		try {
			c = getContentResolver().query(
					android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, "bucket_display_name = ?",
					new String[] { bucket }, MediaStore.Video.Media.DATE_TAKEN + " DESC");

			// Only an empty result skips the loop; any query or read failure is logged, closes the
			// cursor and gives an empty or partial list.
			if (c.getCount() > 0) {
				c.moveToFirst();

				// Column 1 of the full projection is read as the file path.
				int pathColumn = 1;

				do {
					String fpath = c.getString(pathColumn);
					// The file name is the last path segment, so "/sdcard/DCIM/clip.mp4" gives
					// "clip.mp4".
					vids.add(new PhotoItem(fpath, true, new File(fpath)
							.getName(), true));
				} while (c.moveToNext());
				c.close();
			} else
				c.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (c != null)
				c.close();
		}
		return vids;
	}

	@Override
	public void onItemPicked(int count) {
		// For example, a count of 3 shows "3 items(s) selected".
		selectedCountView.setText(count + " items(s) selected");
	}

	@Override
	public void onClick(View v) {
		// The adapter stays null while the album is loading.
		if (videoGridAdapter == null)
			return;
		switch (v.getId()) {
		case R.id.rlGetSelected:
			ArrayList<String> paths = videoGridAdapter.getSelectedPaths();
			if (paths.isEmpty()) {
				Toast.makeText(this,
						"must select atleast One Video", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent i = new Intent();
			// The ArrayList goes in as a Serializable extra, and NewVideoAlbumActivity forwards
			// this same Intent to its own caller.
			i.putExtra("paths", paths);
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		case R.id.rlSelectAll:
			videoGridAdapter.toggleSelectAll();
			break;
		case R.id.rlDeselectAll:
			videoGridAdapter.clearSelection();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);
		AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));

		findViewById(R.id.head)
				.setBackgroundColor(
						getResources().getColor(R.color.toolbar_color_unselected));
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		gridView = (GridView) findViewById(R.id.gridview);
		albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		// The album thumbnail is a square a quarter of the screen width: a width of 720 px gives
		// 720*120/480 = 180 px.
		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
				screenWidth * 120 / 480, screenWidth * 120 / 480);
		albumThumb.setLayoutParams(thumbParams);
		albumNameView = (TextView) findViewById(R.id.tv_albumName);
		albumNameView.setTypeface(AppLockUtils.typeface);
		TextView t1 = (TextView) findViewById(R.id.textView1);
		t1.setText("Video Gallery");
		t1.setTypeface(AppLockUtils.typeface);
		videoCountView = (TextView) findViewById(R.id.tv_count);
		selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
		videoCountView.setTypeface(AppLockUtils.typeface);
		selectedCountView.setTypeface(AppLockUtils.typeface);
		// Read once and used both as the query's bucket name and as the header text after loading.
		final String albumName = getIntent().getStringExtra("albumName");
		new AsyncTask<Void, Void, ArrayList<PhotoItem>>() {
			@Override
			protected void onPreExecute() {
				albumNameView.setText("Loading Videos");
				super.onPreExecute();
			}

			@Override
			protected ArrayList<PhotoItem> doInBackground(Void... params) {

				// Only the content query runs off the UI thread; every view update waits for
				// onPostExecute.
				return queryVideos(albumName);
			}

			@Override
			protected void onPostExecute(ArrayList<PhotoItem> result) {
				onAlbumLoaded(result);
			}

			protected void onAlbumLoaded(ArrayList<PhotoItem> vids) {
				albumNameView.setText(albumName);
				videoCountView.setText(vids.size() + " Video(s)");
				// With no videos no adapter is set, and the select buttons do nothing.
				if (vids.size() > 0) {
					Glide.with(getApplicationContext())
							.load(vids.get(0).path)

							.asBitmap().centerCrop()
							.error(R.drawable.error_video)

							.into(new BitmapImageViewTarget(albumThumb) {
								@Override
								protected void setResource(Bitmap resource) {
									// Replaces the default bitmap handling so the first video's
									// frame is shown as a circle.
									RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
											.create(getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									albumThumb
											.setImageDrawable(circularBitmapDrawable);
								}
							});
					// The activity passes itself as the callback, so each selection change updates
					// selectedCountView.
					videoGridAdapter = new ImageGridAdapter(
							NewVidePhotoActivity.this, vids, true,
							NewVidePhotoActivity.this);
					videoGridAdapter.setCheckboxVisibility(View.VISIBLE);
					gridView.setAdapter(videoGridAdapter);
				}
			}
		}.execute();
		// The click listeners are attached while the load may still be running, which is why
		// onClick checks for a null adapter.
		findViewById(R.id.rlGetSelected).setOnClickListener(this);
		findViewById(R.id.rlSelectAll).setOnClickListener(this);
		findViewById(R.id.rlDeselectAll).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {
			if (telephonyManager != null) {

				final Timer leaveTimer = new Timer();
				// Runs once, one second after the pause, on the Timer's own thread, so its checks
				// see the state after any switch to another app has settled.
				leaveTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						leaveTimer.cancel(); // one run only: its thread ends with it
						// Any exception inside the check is swallowed, and the finish calls after
						// the throwing one do not run.
						try {
							boolean isPhoneRinging = AppLockUtils
									.isPhoneRinging(telephonyManager);
							// A ringing phone, or another package in the foreground, finishes the
							// main screen, the album list, the import screen and this one through
							// their static references.
							if (isPhoneRinging
									|| !(AppLockUtils
											.getCurrentPackage(getApplicationContext())
											.equals(getPackageName()))) {

								MainActivity.instance.finish();
								NewVideoAlbumActivity.currentActivity.finish();
								ImportActivity.instance.finish();
								NewVidePhotoActivity.this.finish();

							}

							// When the screen is off, CalculatorActivity is started before the
							// same four screens are finished.
							if (!AppLockUtils.isScreenOn(powerManager)) {
								startActivity(new Intent(
										getApplicationContext(),
										CalculatorActivity.class));
								MainActivity.instance.finish();
								NewVideoAlbumActivity.currentActivity.finish();
								ImportActivity.instance.finish();
								NewVidePhotoActivity.this.finish();
							}
						} catch (Exception e) {
						}
					}
				}, 1000);
			}
		} catch (Exception e) {
		}
		// The exit animation is set on every pause, whether or not the timer was scheduled.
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
