package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.multiimage.NewImageAlbumActivity;
import destiny.gallerylocker.multivideo.NewVideoAlbumActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adds to the current vault folder: picked pictures or videos are moved in, or a new note is
 * written there. Answers RESULT_OK once something was added.
 */
public class ImportActivity extends Activity implements View.OnClickListener {

	// The pickers and the note screen close this screen through it when the app is left.
	public static ImportActivity instance;
	/**
	 * Request codes telling the three results apart in onActivityResult.
	 */
	static final int PICK_IMAGES = 301, PICK_VIDEOS = 302, NEW_NOTE = 303;
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		instance = this;
		AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
		findViewById(R.id.head).setBackgroundColor(
				getResources().getColor(R.color.toolbar_color_unselected));
		((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		findViewById(R.id.rlImages).setOnClickListener(this);
		findViewById(R.id.rlVideos).setOnClickListener(this);
		findViewById(R.id.rlNote).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlImages:
			startActivityForResult(new Intent(getApplicationContext(),
					NewImageAlbumActivity.class), PICK_IMAGES);
			break;
		case R.id.rlVideos:
			startActivityForResult(new Intent(getApplicationContext(),
					NewVideoAlbumActivity.class), PICK_VIDEOS);
			break;
		case R.id.rlNote:
			// The note screen creates the file and renames it after its text when saved.
			Intent noteIntent = new Intent(getApplicationContext(), ViewNoteActivity.class);
			// The name is unique per millisecond, for example "note123456.txt" in the current
			// vault folder.
			noteIntent.putExtra("filePath", new File(AppPaths.currentPath, "note"
					+ System.currentTimeMillis() + ".txt").getAbsolutePath());
			noteIntent.putExtra("isnew", true);
			startActivityForResult(noteIntent, NEW_NOTE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as backing out of a picker, leaves this screen open with nothing
		// added.
		if (resultCode != RESULT_OK)
			return;
		// The note screen has already written the file, so this screen can answer at once.
		if (requestCode == NEW_NOTE) {
			setResult(RESULT_OK);
			finish();
		} else if (data != null && data.getStringArrayListExtra("paths") != null) {
			new MoveInTask(data.getStringArrayListExtra("paths"),
					(requestCode == PICK_IMAGES) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							: MediaStore.Video.Media.EXTERNAL_CONTENT_URI).execute();
		}
	}

	/**
	 * Moves each picked path into AppPaths.currentPath on a background thread. The dialog is not
	 * cancelable, so it stays up until all paths have been tried.
	 */
	class MoveInTask extends AsyncTask<Void, Integer, Void> {
		ArrayList<String> paths;
		Uri mediaUri;
		ProgressDialog pd;
		int moved;

		MoveInTask(ArrayList<String> paths, Uri mediaUri) {
			this.paths = paths;
			this.mediaUri = mediaUri;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ImportActivity.this);
			pd.setCancelable(false);
			pd.setTitle("Hiding ...");
			pd.setMessage("please do not press home button or Lock the screen.");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMax(paths.size());
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			for (int i = 0; i < paths.size(); i++) {
				File file = new File(paths.get(i));
				File outFile = new File(AppPaths.currentPath, file.getName());
				// A file of that name already in the folder is kept: the new one gets a prefix.
				if (outFile.exists())
					outFile = new File(AppPaths.currentPath, System.currentTimeMillis() + "_" + file.getName());
				// renameTo cannot cross filesystems; moveFile copies and deletes instead.
				if (!file.renameTo(outFile)) {
					try {
						FileUtils.moveFile(file, outFile);
					} catch (IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Exception,File Import failed..", Toast.LENGTH_SHORT).show();
							}
						});
						// A failed file is skipped and not counted. Its progress is not published,
						// so the bar jumps at the next success, which publishes i + 1.
						continue;
					}
				}
				// Counts only files now in the vault. This alone decides the result.
				moved++;
				// The gallery forgets the moved file, where the media provider lets it.
				try {
					// Matched on the old path in the DATA column. Failures are ignored because the
					// file has already moved.
					getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + " = ?",
							new String[] { file.getAbsolutePath() });
				} catch (Exception e) {
				}
				publishProgress(i + 1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// RESULT_OK if at least one file moved; if every move failed, RESULT_CANCELED.
			setResult((moved > 0) ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Same delayed leave check as the pickers: a call, another app in front or the screen
		// going off closes the vault.
		if (telephonyManager != null) {
			// A fresh one-shot timer per pause. The check runs one second later on the timer's
			// thread, not the main thread.
			final Timer leaveTimer = new Timer();
			leaveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					leaveTimer.cancel(); // one run only: its thread ends with it
					try {
						if (AppLockUtils.isPhoneRinging(telephonyManager)
								|| !(AppLockUtils.getCurrentPackage(getApplicationContext())
										.equals(getPackageName()))) {
							// Both checks can fire on one run. With the screen off,
							// CalculatorActivity is still started after the first check has closed
							// the screens.
							MainActivity.instance.finish();
							ImportActivity.this.finish();
						}
						if (!AppLockUtils.isScreenOn(powerManager)) {
							startActivity(new Intent(getApplicationContext(),
									CalculatorActivity.class));
							MainActivity.instance.finish();
							ImportActivity.this.finish();
						}
					} catch (Exception e) {
					}
				}
			}, 1000);
		}
		super.onPause();
	}
}
