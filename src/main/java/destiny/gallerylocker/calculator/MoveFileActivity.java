/*
 * Lets the user browse folders, starting from a shared current path or the app's private locker
 * folder, and move one file or a list of files into the folder being shown. loadFileList rebuilds
 * the static files list on a background thread and rebinds the list view on the main thread.
 * Tapping a folder or pressing back changes currentDir and reloads, and pressing back from the
 * locker folder itself closes the screen as cancelled. The Move button renames the paths passed in
 * the intent into currentDir, and onPause schedules a one-second check that can close this screen
 * and MainActivity.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MoveFileActivity extends Activity implements
        AdapterView.OnItemClickListener {

    GalleryAdapter adapter;
    ListView listView;
    /**
     * Static, so the last listing loaded is shared by every instance of this activity and is
     * replaced whole on each load.
     */
    public static ArrayList<FileItem> files = new ArrayList<>();
    String sourcePath;
    /**
     * Folder under getFilesDir() that is listed when no usable current path is set, and the folder
     * at which back closes the screen instead of going up.
     */
    private String lockerFolderName = "locker1762";
    /**
     * Read once when the activity object is built; after that only folder taps and back change it,
     * and the Move button moves files into whatever it holds.
     */
    String currentDir = AppPaths.currentPath;
    TextView statusText;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    /**
     * Replaced in onCreate by the intent's filePaths list, or by an empty list; a non-empty list
     * puts the Move button in multi-file mode.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Each call starts a new AsyncTask, and the status text shows a loading message until the list
     * is rebound in onPostExecute.
     */
    private void loadFileList() {

        new AsyncTask<Void, Void, Void>() {

            // Folders are listed first and files after them, each group in the order listFiles
            // returns. A name is the text after the last slash, so /a/b/pic.png gives pic.png.
            private ArrayList<FileItem> buildItems(String path) {

                ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

                File fDir = new File(path);

                int type = AppPaths.FOLDER_TYPE;
                boolean isMedia = false;
                String name = "";

                File[] listOfFiles = fDir.listFiles();

                for (File file : listOfFiles) {
                    if (file.isDirectory()) {
                        String fileLocation = file.getAbsolutePath();

                        type = AppPaths.FOLDER_TYPE;
                        isMedia = false;
                        name = fileLocation.substring(
                                fileLocation.lastIndexOf("/") + 1,
                                fileLocation.length());

                        FileItem item = new FileItem(fileLocation, isMedia, name, false, type);
                        fileItems.add(item);
                    }
                }

                for (File file : listOfFiles) {

                    if (!file.isDirectory()) {
                        String fileLocation = file.getAbsolutePath();
                        name = fileLocation.substring(
                                fileLocation.lastIndexOf("/") + 1,
                                fileLocation.length());

                        // A file that matches no check keeps IMAGE_TYPE with isMedia false. The
                        // checks test the whole path and images are tested first: /x/a.png.txt
                        // becomes an image, /x/notes.txt text and /x/clip.mp4 video, while
                        // /x/clip.MP4 matches no check because only lowercase video names are
                        // tested.
                        type = AppPaths.IMAGE_TYPE;
                        isMedia = false;

                        // classify the file by the extension found in its path
                        if (fileLocation.contains("jpg")
                                || fileLocation.contains("jpeg")
                                || fileLocation.contains("JPG")
                                || fileLocation.contains("JPEG")
                                || fileLocation.contains("PNG")
                                || fileLocation.contains("png")
                                || fileLocation.contains("gif")) {
                            type = AppPaths.IMAGE_TYPE;
                            isMedia = true;
                        } else if (fileLocation.contains("mp4")
                                || fileLocation.contains("3gp")
                                || fileLocation.contains("avi")
                                || fileLocation.contains("mkv")) {
                            type = AppPaths.VIDEO_TYPE;
                            isMedia = true;

                        } else if (fileLocation.contains("txt")) {
                            type = AppPaths.TEXT_TYPE;
                            isMedia = false;
                        }

                        // Files pass true as the second argument where folders pass false;
                        // onItemClick tells the two apart through isFile.
                        FileItem item = new FileItem(fileLocation, true, name, isMedia, type);
                        fileItems.add(item);
                    }
                }
                return fileItems;
            }

            @Override
            protected Void doInBackground(Void... params) {

                // A null path, or one of a single character, falls back to the locker folder, and
                // currentDir itself is left as it was.
                if (currentDir != null && currentDir.length() > 1) {
                    files = buildItems(currentDir);
                } else {
                    files = buildItems(getFilesDir() + "/" + lockerFolderName);
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void result) {

                // Static layout field, set before the adapter is built so that it applies to this
                // adapter and to every adapter built after it.
                GalleryAdapter.itemLayout = R.layout.raw_item_list;

                adapter = new GalleryAdapter(MoveFileActivity.this, files,
                        true);

                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                // onPostExecute runs on the main thread only after onCreate has returned, so
                // listView is assigned by then even though loading starts before it is looked up.
                listView.setOnItemClickListener(MoveFileActivity.this);

                statusText.setVisibility(View.GONE);

                // An empty folder brings the status text back as a prompt to move files here.
                if (adapter.getCount() < 1) {
                    Log.d("sure", "list empty");

                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("Move Here...");
                }

                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {

                // Runs at once inside execute() on the calling thread, so statusText must already
                // be assigned when loadFileList is first called.
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("Loading Directories...");

                super.onPreExecute();
            }

        }.execute();

    }

    @Override
    public void onBackPressed() {

        // Back goes up one level at a time. From a Photos folder inside the locker folder, back
        // loads the locker folder; a second back matches the locker name, trimmed and in any case,
        // and the screen closes as cancelled.
        if (currentDir != null) {
            File file = new File(currentDir);
            String dirName = file.getName();

            if (dirName.trim()
                    .equalsIgnoreCase(lockerFolderName)) {
                setResult(RESULT_CANCELED);

                finish();
            } else {

                currentDir = file.getParent();

                loadFileList();
            }
        } else {
            // With no current path there is nothing to go up from, so the screen closes as
            // cancelled.
            Toast.makeText(getApplicationContext(), "Error. try again",
                    Toast.LENGTH_SHORT).show();

            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_move_file);

        findViewById(R.id.rl_header_content).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));

        // Must be looked up before loadFileList, whose onPreExecute writes to it straight away.
        statusText = (TextView) findViewById(R.id.textView2);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        loadFileList();

        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);

        findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.rlMove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Multi-file mode: a failed move only clears allMoved and the loop goes on with
                // the remaining paths. The result is RESULT_OK even when some files stayed where
                // they were.
                if (selectedPaths.size() > 0) {

                    boolean allMoved = true;
                    for (String path : selectedPaths) {
                        File fSource = new File(path);
                        // The destination keeps the source's name, so /x/a.jpg with currentDir /y
                        // goes to /y/a.jpg. renameTo may return false when source and destination
                        // are on different file systems.
                        File fDestination = new File(currentDir + "/" + fSource.getName());
                        // A file of the same name in the folder is never replaced.
                        if (fDestination.exists() || !fSource.renameTo(fDestination))
                            allMoved = false;
                    }
                    if (!allMoved)
                        MessageUtils.showMessage(MoveFileActivity.this, "Some files were not moved.");

                    setResult(RESULT_OK);
                    finish();

                } else {


                    // Single-file mode, taken when no path list came with the intent; on failure
                    // the screen stays open so that another folder can be chosen.
                    File fSource = new File(sourcePath);
                    File fDestination = new File(currentDir + "/" + fSource.getName());
                    // A file of the same name there, such as the file itself, is never replaced.
                    boolean isDone = !fDestination.exists() && fSource.renameTo(fDestination);

                    if (isDone) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        MessageUtils.showMessage(MoveFileActivity.this, "Source and Destination is same.Please select another folder.");

                    }
                }
            }

        });


        // Read after the click listeners are set, which works because those listeners only run
        // after onCreate returns.
        sourcePath = getIntent().getStringExtra("filePath");

        selectedPaths = getIntent().getStringArrayListExtra("filePaths");

        // A missing extra leaves an empty list, so the Move button takes the single-file branch.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }

        ((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        FileItem item = (FileItem) parent.getItemAtPosition(position);

        // Files can't be entered; only a folder tap changes currentDir and reloads. Any exception
        // from showing the toast is ignored.
        if (item.isFile) {

            try {
                Toast.makeText(getApplicationContext(),
                        "Select Directory or Paste here", Toast.LENGTH_SHORT)
                        .show();

            } catch (Exception e) {
            }
        } else {
            currentDir = item.path;
            loadFileList();
        }

    }

    @Override
    protected void onPause() {

        // The check runs one second after pausing, on the Timer's own thread, so it sees whichever
        // app is in front by then.
        if (null != telephonyManager) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel(); // one run only: its thread ends with it
                    try {

                        // A ringing phone or another app in front closes this screen and
                        // MainActivity. A screen that is off also starts CalculatorActivity before
                        // both close. Both checks can act in the same run, and any exception is
                        // swallowed, which leaves the activities open.
                        if (AppLockUtils.isPhoneRinging(telephonyManager)
                                || (!AppLockUtils.getCurrentPackage(
                                getApplicationContext()).equals(
                                getPackageName()))) {
                            MainActivity.instance.finish();
                            MoveFileActivity.this.finish();
                        }

                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            MainActivity.instance.finish();
                            MoveFileActivity.this.finish();
                        }

                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }

        // Sets the animations for the transition that takes this screen away.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Sets the animations for the transition that brings this screen back.
        overridePendingTransition(R.anim.slideup, android.R.anim.fade_out);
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
