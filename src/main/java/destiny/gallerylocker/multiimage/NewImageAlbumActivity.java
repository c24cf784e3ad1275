/*
 * Picker that lists every picture the media store holds, newest by date taken first, in a
 * selectable grid, and returns the checked paths as a "paths" list with RESULT_OK. onCreate wires
 * the views, records orientation and tablet size, and loads the pictures on a background task.
 * Only when at least one picture exists are the album thumbnail and the grid adapter set up; the
 * adapter reports selection counts back through onItemPicked. A call or another app in front
 * closes this screen with MainActivity and ImportActivity, and a screen switched off also opens
 * the calculator.
 */
package destiny.gallerylocker.multiimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Picks pictures from all of the device's pictures, newest first, and returns their paths as
 * "paths".
 */
public class NewImageAlbumActivity extends Activity implements
		View.OnClickListener, IntCallback {

	// Read by ImageGridAdapter to size its cells; set before the adapter is built.
	public static boolean isLandscape, isTablet;

	private GridView gridView = null;
	TextView selectedCountView;
	ImageGridAdapter imageGridAdapter;
	ImageView albumThumb;
	TextView albumNameView;
	TextView imageCountView;
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	/**
	 * Runs on the background task. Any failure is printed and whatever was collected so far is
	 * returned, so an error gives a partial or empty list. Rows with a null path are skipped, and
	 * each item is marked as an image named by its file name.
	 */
	private ArrayList<PhotoItem> queryImages() {
		ArrayList<PhotoItem> imgs = new ArrayList<PhotoItem>();
		try {
			Cursor c = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			int dataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
			while (c.moveToNext()) {
				String fpath = c.getString(dataColumn);
				if (fpath != null)
					imgs.add(new PhotoItem(fpath, true, new File(fpath).getName(), true));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgs;
	}

	@Override
	public void onItemPicked(int count) {
		selectedCountView.setText(count + " items(s) selected");
	}

	@Override
	public void onClick(View v) {
		// With no pictures there is no adapter: nothing to pick, and select all does nothing.
		if (imageGridAdapter == null && v.getId() != R.id.rlGetSelected)
			return;
		switch (v.getId()) {
		case R.id.rlGetSelected:
			// With no adapter the list is empty, so pressing done shows the toast rather than
			// returning an empty result.
			ArrayList<String> paths = (imageGridAdapter == null) ? new ArrayList<String>()
					: imageGridAdapter.getSelectedPaths();
			if (paths.isEmpty()) {
				Toast.makeText(this, "must select atleast One Image",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent();
			// ImportActivity reads this list with getStringArrayListExtra and moves each file into
			// the vault.
			i.putExtra("paths", paths);
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		case R.id.rlSelectAll:
			imageGridAdapter.toggleSelectAll();
			break;
		case R.id.rlDeselectAll:
			imageGridAdapter.clearSelection();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while the user is picking; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);
		AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
		findViewById(R.id.head).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));
		Configuration config = getResources().getConfiguration();
		isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// A smallest width of 600dp or more counts as a tablet: a device reporting 600dp does, a
		// phone at 411dp does not.
		isTablet = config.smallestScreenWidthDp >= 600;
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		gridView = (GridView) findViewById(R.id.gridview);
		albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);
		albumNameView = (TextView) findViewById(R.id.tv_albumName);
		albumNameView.setTypeface(AppLockUtils.typeface);
		TextView t1 = (TextView) findViewById(R.id.textView1);
		t1.setText("Image Gallery");
		t1.setTypeface(AppLockUtils.typeface);
		imageCountView = (TextView) findViewById(R.id.tv_count);
		selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
		imageCountView.setTypeface(AppLockUtils.typeface);
		selectedCountView.setTypeface(AppLockUtils.typeface);
		new AsyncTask<Void, Void, ArrayList<PhotoItem>>() {
			@Override
			protected void onPreExecute() {
				// Stays until the load finishes and is then replaced by "All Pictures".
				albumNameView.setText("Loading Images");
			}

			@Override
			protected ArrayList<PhotoItem> doInBackground(Void... params) {
				return queryImages();
			}

			@Override
			protected void onPostExecute(ArrayList<PhotoItem> imgs) {
				albumNameView.setText("All Pictures");
				// The count is shown even at zero, when neither the thumbnail nor the grid is set
				// up.
				imageCountView.setText(imgs.size() + " Image(s)");
				if (imgs.size() > 0) {
					// The newest picture, cropped to fill and drawn as a circle through
					// setResource; if the load fails, error_image is shown instead.
					Glide.with(getApplicationContext()).load(imgs.get(0).path)
							.asBitmap().centerCrop().error(R.drawable.error_image)
							.into(new BitmapImageViewTarget(albumThumb) {
								@Override
								protected void setResource(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
											.create(getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									albumThumb.setImageDrawable(circularBitmapDrawable);
								}
							});
					// Built only here, so until loading ends imageGridAdapter stays null. The
					// activity is passed both as context and as the IntCallback that receives
					// selection counts.
					imageGridAdapter = new ImageGridAdapter(
							NewImageAlbumActivity.this, imgs, true,
							NewImageAlbumActivity.this);
					imageGridAdapter.setCheckboxVisibility(View.VISIBLE);
					gridView.setAdapter(imageGridAdapter);
				}
			}
		}.execute();
		// Listeners are set before the load returns, which is why onClick has to cope with a null
		// adapter.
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
		// Same delayed leave check as the video screens: a call, another app in front or the
		// screen going off closes the import chain.
		if (telephonyManager != null) {
			final Timer leaveTimer = new Timer();
			// Runs once, one second after the pause, so the foreground package and the screen
			// state are read at that moment rather than at pause time.
			leaveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					leaveTimer.cancel(); // one run only: its thread ends with it
					try {
						// A ringing phone or another package in front finishes the whole chain
						// through the static instances: MainActivity, ImportActivity and this
						// picker.
						if (AppLockUtils.isPhoneRinging(telephonyManager)
								|| !(AppLockUtils
										.getCurrentPackage(getApplicationContext())
										.equals(getPackageName()))) {
							MainActivity.instance.finish();
							ImportActivity.instance.finish();
							NewImageAlbumActivity.this.finish();
						}
						// Tested independently of the first check, so a screen that has gone off
						// also starts the calculator screen before finishing the same three.
						if (!AppLockUtils.isScreenOn(powerManager)) {
							startActivity(new Intent(getApplicationContext(),
									CalculatorActivity.class));
							MainActivity.instance.finish();
							ImportActivity.instance.finish();
							NewImageAlbumActivity.this.finish();
						}
					} catch (Exception e) {
					}
				}
			}, 1000);
		}
		super.onPause();
	}
}
