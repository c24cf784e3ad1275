/*
 * Shows the image entries of MainActivity.fileItems in a swipeable pager and offers previous/next,
 * shuffle, a timed slideshow, delete and export. onCreate filters the shared list into items and
 * picks the starting index from the "name" extra. The button handlers, the slideshow timer and the
 * pager callback all read and write the single position field, and onPageScrolled keeps it and the
 * name label in step with what the pager shows. Delete and export run as AsyncTasks that change
 * the file on disk, drop the item from items and from MainActivity, and then close the viewer.
 * onPause schedules a one-second check that closes the screens when a call rings, another app is
 * in front or the screen is off.
 */
package destiny.gallerylocker.calculator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.chooser.FolderListAdapter;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.photoview.TrickyViewPager;
import destiny.gallerylocker.photoview.ZoomImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

@SuppressWarnings({"deprecation", "unchecked"})
public class ViewImageActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // Static reference, set in onCreate. toggleControls loads its animations through it, so
    // toggleControls may only run after onCreate.
    public static ViewImageActivity instance;
    ImagePagerAdapter adapter;
    FrameLayout pauseButton;
    CheckBox shuffleCheckBox;
    FrameLayout slideshowButton;
    int screenHeight;
    // Set by the shuffle checkbox. While true, previous, next and slideshow ticks jump to a random
    // index instead of stepping by one.
    boolean shuffleEnabled;
    // The image-type entries of MainActivity.fileItems, kept in their original order. The pager
    // adapter reads this list live.
    ArrayList<FileItem> items;
    TimerTask slideshowTask;
    PowerManager powerManager;
    Random random;
    RelativeLayout bottomBar;
    RelativeLayout topBar;
    TelephonyManager telephonyManager;
    File currentFile;
    // Fixed at items.size() in onCreate. It bounds the previous/next checks, the random picks and
    // the slideshow end test.
    int itemCount;
    TextView nameView;
    TrickyViewPager pager;
    int screenWidth;
    // Starts at MainActivity.selectedIndex and is replaced in onCreate when an entry's name
    // matches the "name" extra. It is the shared index of the shown image.
    int position = MainActivity.selectedIndex;
    // Created at construction so that onDestroy can cancel it even if no slideshow ever ran. Each
    // slideshow start replaces it, because a cancelled Timer cannot schedule again.
    Timer slideshowTimer = new Timer();

    // Pages more than one page width from the centre are hidden. Nearer pages fade linearly from
    // alpha 1 at the centre to minAlpha at one page off. For example, a page half a width away
    // (position 0.5) gets 0.3 + 0.7 * 0.5 = 0.65.
    ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        private float minAlpha = 0.3f;

        public void transformPage(View view, float position) {

            if ((position < -1) || (position > 1)) {
                view.setAlpha(0);
            } else {
                view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
            }
        }
    };

    // Runs on MoveImageTask's background thread. It fills in missing default paths and maps the
    // locker path to the restore path by string replacement. For example, lockerPath +
    // "/album/a.jpg" becomes restorePath + "/album/a.jpg". It then moves the file and asks the
    // media scanner to index the new copy.
    private void exportFile(File file) {
        if (AppPaths.restorePath == null)
            AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        File folder = new File(AppPaths.restorePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (AppPaths.lockerPath == null)
            AppPaths.lockerPath = getFilesDir().getAbsolutePath() + "/locker1762";
        // currentFile records where the image was sent.
        File to = new File(file.getAbsolutePath().replace(AppPaths.lockerPath, AppPaths.restorePath));
        currentFile = to;
        // renameTo cannot cross filesystems, such as app storage to an SD card. In that case
        // moveFile copies and deletes instead. A file already at the target is never replaced:
        // moveFile refuses it. A failure of moveFile leaves the file in the locker, and the media
        // scan still runs.
        if (to.exists() || !file.renameTo(to)) {
            try {
                FileUtils.moveFile(file, to);
            } catch (IOException e) {
            }
        }
        try {
            AppLockUtils.notifyMediaScanner(getApplicationContext(), to, "image/*");
        } catch (Exception e) {
            // Newer media stores refuse the "image/*" type; the file has moved all the same.
        }

    }

    // Fades both bars out when the top bar is visible, otherwise fades them in. Visibility
    // switches only when the animation ends, so the top bar's visibility acts as the on/off state.
    // setFillAfter holds the final alpha until that switch happens. On Lollipop and later the
    // status bar turns black while the bars are hidden and takes the app colour while they are
    // shown.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void toggleControls() {

        final Animation fade_out = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
        final Animation fade_in = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);
        fade_out.setFillAfter(true);
        fade_in.setFillAfter(true);
        fade_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // GONE, not just transparent: a view faded out with fillAfter still sits in the
                // layout and takes touches until it is hidden.
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);

            }
        });
        fade_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);

            }
        });
        // A tap during a running fade reads the old visibility, because visibility only changes in
        // onAnimationEnd.
        if (topBar.getVisibility() == View.VISIBLE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
            topBar.startAnimation(fade_out);
            bottomBar.startAnimation(fade_out);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }
            topBar.startAnimation(fade_in);
            bottomBar.startAnimation(fade_in);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * MAIN BUTTONS
             * */
            case R.id.rlBack:
                onBackPressed();

                break;

            case R.id.btnPrevious:
                // The edge checks apply in shuffle mode too. At index 0, Previous does nothing,
                // and at the last index Next does nothing, even though a random pick could land
                // anywhere.
                if (position > 0) {
                    if (shuffleEnabled) {
                        // nextInt(itemCount) yields any index, the last image included.
                        position = random.nextInt(itemCount);
                    } else {
                        position--;
                    }
                    // The pager moves, and its onPageScrolled callback then refreshes the name
                    // label.
                    pager.setCurrentItem(position);
                }
                break;

            case R.id.btnNext:
                if (position < itemCount - 1) {
                    if (shuffleEnabled) {
                        position = random.nextInt(itemCount);
                    } else {
                        position++;
                    }
                    pager.setCurrentItem(position, true);
                }
                break;
            /**
             * DELETE BUTTON
             * */
            case R.id.rlDelete:
                final Dialog dialog = new Dialog(ViewImageActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.delete_dialog, null));

                // tvDelete starts the delete; rlCancel only dismisses the dialog.
                dialog.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // position is read when the user confirms, so the task deletes the image
                        // shown at that moment.
                        new DeleteImageTask(items.get(position)).execute();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
            /**
             * EXPORT BUTTON
             * */
            case R.id.rlExport:

                // titles and dirs are parallel lists: the row the user taps in the chooser picks
                // the folder at the same index.
                if (AppPaths.restorePath == null)
                    AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                final ArrayList<String> titles = new ArrayList<String>();

                final ArrayList<String> dirs = new ArrayList<String>();
                titles.add("Calculator folder (internal memory)");

                dirs.add(AppPaths.restorePath);
                // Index 1, when present, is the app folder on a secondary volume. Removing the
                // app-data part turns, say, "/storage/sdcard1/Android/data/<pkg>/files/Calculator"
                // into "/storage/sdcard1/Calculator".
                File[] files = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");

                if (files != null && files.length > 1) {
                    File file = new File(files[1], "");
                    String path = file.getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");
                    // If the package name still appears, the path did not have the expected
                    // layout, and the SD card option is left out.
                    if (!path.contains(getPackageName())) {
                        titles.add("Calculator folder (external sdcard)");

                        dirs.add(path);
                    }
                }

                final Dialog dialog1 = new Dialog(ViewImageActivity.this, R.style.CustomDialogTheme);
                View v = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
                ((TextView) v.findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);

                ListView dirList = (ListView) v.findViewById(R.id.lvDirs);
                dirList.setAdapter(new FolderListAdapter(titles, dirs, getApplicationContext()));
                dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                        dialog1.dismiss();
                        // The chosen folder is written to the shared AppPaths.restorePath, so it
                        // stays in effect for later exports from any screen.
                        AppPaths.restorePath = dirs.get(which);
                        if (AppPaths.restorePath == null) {
                            AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

                        }
                        // The restore folder is created before the task starts, so exportFile's
                        // rename has a target folder.
                        File folder = new File(AppPaths.restorePath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        try {
                            new MoveImageTask(items.get(position)).execute();
                        } catch (Exception e) {

                        }
                    }
                });
                dialog1.setContentView(v);
                dialog1.show();
                break;
            // Hides the controls, fades the pager back in, and then advances every 2000 ms,
            // starting 2000 ms after the tap.
            case R.id.btn_slideshow:
                if (topBar.getVisibility() == View.VISIBLE)
                    toggleControls();
                pager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));

                slideshowTimer = new Timer();
                slideshowTask = new TimerTask() {
                    @Override
                    public void run() {

                        // TimerTask runs on the timer's own thread; pager and view changes must be
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // For example, with itemCount 3 and position 2, one tick sets
                                // position to 3 while the pager stays on 2. The next tick sees 3
                                // >= 3, steps back to 2, stops both timer objects, shows the
                                // controls again and swaps the pause button for the slideshow
                                // button.
                                if (position >= itemCount) {
                                    position--;
                                    slideshowTask.cancel();
                                    slideshowTimer.cancel();
                                    if (topBar.getVisibility() != View.VISIBLE)
                                        toggleControls();
                                    slideshowButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.GONE);
                                } else if (shuffleEnabled) {
                                    try {
                                        // Shuffle never ends on its own; any index may come next.
                                        position = random.nextInt(itemCount);
                                        pager.setCurrentItem(position, true);

                                    } catch (Exception e) {
                                    }
                                } else {
                                    // Pre-increment advances and then shows the next image. The
                                    // pager stays on the last image when position passes it, and
                                    // the end check fires on the tick after that.
                                    pager.setCurrentItem(++position, true);
                                }
                            }
                        });
                    }
                };
                // Fixed rate: ticks keep a 2 s grid instead of drifting by the time each tick
                // takes.
                slideshowTimer.scheduleAtFixedRate(slideshowTask, 2000, 2000);
                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_pause:
                // Stops the running slideshow and restores the slideshow button. The next start
                // builds a new Timer and task.
                slideshowTask.cancel();
                slideshowTimer.cancel();
                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while images are viewed; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pager);

        // instance must be set before any click can reach toggleControls.
        instance = this;

        random = new Random();

        AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
        shuffleCheckBox = (CheckBox) findViewById(R.id.btnShuffle);
        shuffleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                MessageUtils.showMessage(ViewImageActivity.this, "Shuffle Images " + (isChecked ? "ON" : "OFF"));
                shuffleEnabled = isChecked;
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


        String fileName = getIntent().getStringExtra("name");
        findViewById(R.id.rlBack).setOnClickListener(this);

        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.rlExport).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);

        slideshowButton = (FrameLayout) findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);

        pauseButton = (FrameLayout) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);
        items = new ArrayList<FileItem>();
        // position becomes the index of the match within items, not within fileItems. For example,
        // fileItems [image a, video b, image c] with name "c" gives items [a, c] and position 1.
        // If no name matches, position keeps MainActivity.selectedIndex.
        for (FileItem f : MainActivity.fileItems) {
            if (f.type == AppPaths.IMAGE_TYPE) {
                items.add(f);
            }
            if (f.name.equals(fileName)) {
                position = items.size() - 1;
            }
        }
        itemCount = items.size();
        pager = (TrickyViewPager) findViewById(R.id.viewPager);
        pager.setOnPageChangeListener(this);
        pager.setPageTransformer(true, pageTransformer);
        adapter = new ImagePagerAdapter(this);
        pager.setAdapter(adapter);
        // Restores the pager's locked state from the "isLocked" key of the saved bundle.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            pager.setLocked(isLocked);
        }
        pager.setCurrentItem(position);
        nameView = (TextView) findViewById(R.id.tv_imagename);
        topBar = (RelativeLayout) findViewById(R.id.rlTop);
        bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);
        // Names longer than 15 characters are cut to 15 plus "..". For example,
        // "beach_sunset_large.jpg" shows as "beach_sunset_la..". The catch covers an index outside
        // items, such as an empty list, by showing no name.
        try {
            String name = items.get(position).name;
            if (name.length() > 15)
                name = name.substring(0, 15) + "..";
            nameView.setText(name);
        } catch (Exception e) {
            nameView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running slideshow ends with the viewer.
        slideshowTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Builds each page on demand from items. Paths ending in "gif" get a plain ImageView that
    // Glide fills as an animated GIF; all others get a ZoomImageView.
    private class ImagePagerAdapter extends PagerAdapter {
        public ImagePagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            String name = items.get(position).path;
            // The suffix test is case-sensitive: a path ending in "GIF" takes the ZoomImageView
            // branch.
            if (name.endsWith("gif")) {
                ImageView gifView = new ImageView(getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                gifView.setLayoutParams(params);
                gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(ViewImageActivity.this.getApplicationContext())
                        .load(name)
                        .asGif().crossFade().into(gifView);
                ((ViewPager) container).addView(gifView);
                return gifView;
            }
            ZoomImageView zoomView = new ZoomImageView(ViewImageActivity.this);
            Glide.with(ViewImageActivity.this.getApplicationContext())
                    .load(name)
                    .into(zoomView);
            ((ViewPager) container).addView(zoomView);
            return zoomView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        /**
         * Each page's key object is its view itself, as instantiateItem returns the view it adds.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns no adapter state, so nothing is stored for the pager beyond what ViewPager keeps
         * itself.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    // Deletes the image file on a background thread. Back on the UI thread it removes the item
    // from items and from MainActivity, then closes the viewer.
    public class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        FileItem item;

        public DeleteImageTask(FileItem item) {
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot act on the image while it is
            // being deleted.
            progressDialog = new ProgressDialog(ViewImageActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("It takes a while, depending on file size");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File f = new File(item.path);
            f.delete();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dismiss is guarded and wrapped because the dialog's window may already be
                // gone when the task ends.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            items.remove(item);
            adapter.notifyDataSetChanged();
            // MainActivity.instance must still exist; the shared list there is updated before the
            // viewer closes.
            MainActivity.instance.removeDeletedItem(item);
            finish();
            super.onPostExecute(result);
        }
    }

    // Exports one image and then closes the viewer, or stays open when the export failed. The
    // list updates in onPostExecute run on the UI thread after the move.
    class MoveImageTask extends AsyncTask<Void, Void, Void> {
        FileItem item;

        public MoveImageTask(FileItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The move runs off the UI thread, since exportFile may copy a whole file across
            // volumes.
            exportFile(new File(item.path));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A file still in the locker was not exported: the viewer stays open on it.
            if (new File(item.path).exists()) {
                MessageUtils.showMessage(ViewImageActivity.this, "Image not exported");
                return;
            }
            items.remove(item);
            adapter.notifyDataSetChanged();
            // MainActivity drops the item from its list: its file now lives under the export path.
            MainActivity.instance.removeExportedItem(item);
            finish();
            super.onPostExecute(result);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // Fires repeatedly during a swipe. pagePosition is the leftmost page currently visible, so
    // position follows that page until the swipe settles. The label is trimmed the same way as in
    // onCreate.
    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        position = pagePosition;
        try {
            String name = items.get(position).name;
            if (name.length() > 15)
                name = name.substring(0, 15) + "..";
            nameView.setText(name);
        } catch (Exception e) {
            nameView.setText("");
        }
    }

    @Override
    public void onPageSelected(int page) {

    }

    @Override
    protected void onPause() {
        // Shortly after leaving, close the locked screens if a call came in,
        // another app took the foreground or the screen went off.
        if (telephonyManager != null) {
            // A new Timer is made on each pause. The one-second delay lets the next screen come to
            // the front before the foreground package is checked.
            final Timer leaveTimer = new Timer();
            leaveTimer.schedule(new TimerTask() {
                public void run() {
                    leaveTimer.cancel(); // one run only: its thread ends with it
                    try {
                        // Runs on the timer thread. Both tests can pass in one run, and any
                        // exception, such as a null MainActivity.instance, is only printed.
                        if (AppLockUtils.isPhoneRinging(telephonyManager)
                                ||
                                !AppLockUtils.getCurrentPackage(ViewImageActivity.this.getApplicationContext()).equals(ViewImageActivity.this.getPackageName())) {
                            MainActivity.instance.finish();
                            finish();
                        }
                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            // With the screen off, CalculatorActivity is started before this
                            // screen and MainActivity are closed.
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            MainActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }
        // The exit animation plays whenever this screen pauses, whatever the check later decides.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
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
