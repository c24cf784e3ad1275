/*
 * Drives the import flow end to end under Robolectric by clicking through the real screens. Each
 * started intent is handed to the next activity, and each result is fed back with receiveResult.
 * Pictures and videos come from a media provider registered under the MediaStore authority and
 * backed by an in-memory SQLite database. Device files are written under the app's cache folder
 * and registered in that provider. AsyncTask work runs inline and the main looper is idled by
 * hand, so moves and loads finish before the assertions. The tests then check which files left
 * their device folders, what landed in the vault folder and which provider rows remain.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import destiny.gallerylocker.calculator.ImportActivity;
import destiny.gallerylocker.calculator.ViewNoteActivity;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.multiimage.NewImageAlbumActivity;
import destiny.gallerylocker.multivideo.NewVidePhotoActivity;
import destiny.gallerylocker.multivideo.NewVideoAlbumActivity;

/** Hiding files: + opens the import screen; pictures, videos and notes end in the vault folder. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** The host's media provider, stand-in: one table per media kind, the columns the app reads. */
    public static class Media extends ContentProvider {
        /**
         * Opened in onCreate and closed in tearDown; the tests reach it through the provider
         * field.
         */
        SQLiteDatabase db;

        /**
         * Both tables get the same columns, so one media() helper can fill either.
         */
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The names match the second path segment of the MediaStore URIs used below.
            for (String t : new String[] {"images", "video"})
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        private static String table(Uri uri) { return uri.getPathSegments().get(1); }

        // The provider puts the caller's selection in parentheses, as the platform's does.
        private static String where(String s) { return s == null ? null : "(" + s + ")"; }

        /**
         * Passes projection, wrapped selection, arguments and sort order straight to SQLite, with
         * no grouping.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(selection), args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the table URI, as a media provider returns it.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        /**
         * The picture test counts the rows left afterwards, so deletes must really remove rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(selection), args);
        }

        /**
         * Updates change nothing and always report zero rows.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override public String getType(Uri uri) { return null; }
    }

    /**
     * Set in setUp, so each test starts from a new provider and fresh AppPaths values.
     */
    private Context ctx;
    private Media provider;
    private String vault, sdcard;

    /**
     * Runs before every test, so the static AppPaths fields and the provider are reset each time.
     */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before any activity below is built.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("showHintt", false).commit();
        provider = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // AsyncTask background work then runs on the calling thread, leaving only its main-thread
        // callbacks for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The vault is the Pictures folder under lockerPath, and currentPath points at it; the
        // first test counts this folder's files in MainActivity's list.
        AppPaths.lockerPath = ctx.getFilesDir() + "/locker1762";
        vault = AppPaths.lockerPath + "/Pictures";
        new File(vault).mkdirs();
        AppPaths.currentPath = vault;
        // Files written by media() live here, outside the vault, one subfolder per bucket.
        sdcard = ctx.getCacheDir() + "/sdcard";
    }

    @After
    public void tearDown() {
        // Closes the in-memory database; the next test's provider creates a new one.
        provider.db.close();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, including results posted by the
        // inline AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A media file on the device, known to the media provider. */
    private String media(Uri uri, String bucket, String name, long taken) throws Exception {
        // Each file holds its own name as text, so files with different names also have different
        // content.
        File f = new File(sdcard + "/" + bucket + "/" + name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(name);
        w.close();
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        // The bucket id comes from the bucket name, so files of one bucket share an id: both
        // "Camera" pictures below get the same id and "Screens" gets another.
        v.put("bucket_id", bucket.hashCode());
        v.put("bucket_display_name", bucket);
        v.put("datetaken", taken);
        ctx.getContentResolver().insert(uri, v);
        // The absolute path is returned so the tests can check later whether the file was moved.
        return f.getAbsolutePath();
    }

    private static String[] sorted(String[] names) {
        // File.list gives no fixed order, so names are sorted in place before they are compared.
        Arrays.sort(names);
        return names;
    }

    private <T extends Activity> T start(Class<T> c, Intent intent) {
        // Fails fast when the intent targets another screen, before that screen is built from it.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, intent).setup().get();
        // Lets loading that the screen posted during setup finish before the test reads its views.
        idle();
        return a;
    }

    /** Lays out the screen so that the list or grid makes its rows, and returns row i. */
    private static View row(Activity a, int id, int i) {
        View root = a.getWindow().getDecorView();
        // Adapter views create their row children only during layout, so the whole window is
        // measured and laid out at 480x800 first.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // getChildAt counts only the rows created by layout, so i must be a row that fits on
        // screen.
        return ((ViewGroup) a.findViewById(id)).getChildAt(i);
    }

    private static void pick(Activity a, int i) {
        // Toggles the selection of grid row i, as a tap on its check button does.
        row(a, R.id.gridview, i).findViewById(R.id.toggleButton1).performClick();
    }

    @Test
    public void picturesPickedAreMovedIntoTheVaultAndListed() throws Exception {
        // Taken times 1000, 3000 and 2000 order the grid newest first: a.jpg, b.jpg, old.jpg.
        // Picking rows 0 and 1 therefore selects newest and mid, which the result list below
        // expects.
        String old = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "old.jpg", 1000);
        String newest = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "a.jpg", 3000);
        String mid = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Screens", "b.jpg", 2000);
        // A vault file already named a.jpg forces the incoming a.jpg under another name; the test
        // expects it to end in "_a.jpg" and the old file to keep "kept".
        FileWriter w = new FileWriter(vault + "/a.jpg"); // already hidden, same name
        w.write("kept");
        w.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.add_btn).performClick();
        // Kept so the import result can be handed back to MainActivity at the end.
        Intent importIntent = shadowOf(main).getNextStartedActivity();
        ImportActivity imp = start(ImportActivity.class, importIntent);
        imp.findViewById(R.id.rlImages).performClick();
        Intent pickIntent = shadowOf(imp).getNextStartedActivity();
        NewImageAlbumActivity picker = start(NewImageAlbumActivity.class, pickIntent);

        // All three pictures are counted, across both buckets.
        assertEquals("3 Image(s)", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
        // Submitting with nothing picked must only show a toast and keep the picker open.
        picker.findViewById(R.id.rlGetSelected).performClick();
        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        pick(picker, 0);
        pick(picker, 1);
        assertEquals("2 items(s) selected",
                ((TextView) picker.findViewById(R.id.tv_selected_count)).getText().toString());
        picker.findViewById(R.id.rlGetSelected).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // Paths come back in grid order, newest first.
        assertEquals(Arrays.asList(newest, mid), result.getStringArrayListExtra("paths"));

        // Delivers the picker's result to ImportActivity. The progress dialog is already showing,
        // and idle() then delivers the finished move, which closes the dialog and finishes with
        // RESULT_OK.
        shadowOf(imp).receiveResult(pickIntent, Activity.RESULT_OK, result);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(imp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
        assertFalse(new File(newest).exists());
        assertFalse(new File(mid).exists());
        // old.jpg was not picked, so it stays on the device.
        assertTrue(new File(old).exists());
        // Three files: the kept a.jpg, the moved b.jpg and the incoming a.jpg under its new name,
        // which is expected to sort first.
        String[] hidden = sorted(new File(vault).list());
        assertEquals(3, hidden.length);
        assertTrue(hidden[0].endsWith("_a.jpg"));
        assertArrayEquals(new String[] {"a.jpg", "b.jpg"}, Arrays.copyOfRange(hidden, 1, 3));
        assertEquals("kept", new String(Files.readAllBytes(new File(vault + "/a.jpg").toPath())));
        // the device's gallery forgets the moved pictures
        Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, null, null, null);
        // Only old.jpg's row is left; both moved pictures were deleted through the provider.
        assertEquals(1, c.getCount());
        c.close();

        shadowOf(main).receiveResult(importIntent, Activity.RESULT_OK, null);
        // idleFor also runs main-thread tasks posted with a delay of up to one second, after which
        // the toast and the refreshed list are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("File Added", ShadowToast.getTextOfLatestToast());
        // Either the grid or the list may be showing, so the check uses whichever is visible.
        AdapterView<?> list = (AdapterView<?>) (main.findViewById(R.id.gridView1).getVisibility() == View.VISIBLE
                ? main.findViewById(R.id.gridView1) : main.findViewById(R.id.listView1));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void videosPickedThroughAlbumAndGridAreMovedIntoTheVault() throws Exception {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Two videos share the Movies bucket and one is in Camera; only the Movies pair is picked.
        String m1 = media(videos, "Movies", "m1.mp4", 5000);
        String m2 = media(videos, "Movies", "m2.mp4", 4000);
        String c1 = media(videos, "Camera", "c1.mp4", 1000);

        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class).setup().get();
        imp.findViewById(R.id.rlVideos).performClick();
        Intent albumIntent = shadowOf(imp).getNextStartedActivity();
        NewVideoAlbumActivity albums = start(NewVideoAlbumActivity.class, albumIntent);
        ListView albumList = (ListView) albums.findViewById(R.id.listView);
        // One row per bucket: Movies and Camera.
        assertEquals(2, albumList.getAdapter().getCount());
        View first = row(albums, R.id.listView, 0);
        assertEquals("Movies", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
        assertEquals("2 Video(s)", ((TextView) first.findViewById(R.id.textView2)).getText().toString());

        // Tapping the Movies row starts the video grid for that album.
        albumList.performItemClick(first, 0, 0);
        Intent gridIntent = shadowOf(albums).getNextStartedActivity();
        // A copy of the grid intent with an album name that matches no bucket gives an empty
        // screen, whose buttons must neither fail nor finish it.
        NewVidePhotoActivity empty = start(NewVidePhotoActivity.class, new Intent(gridIntent).putExtra("albumName", "None"));
        for (int id : new int[] {R.id.rlSelectAll, R.id.rlDeselectAll, R.id.rlGetSelected})
            empty.findViewById(id).performClick(); // no videos, no grid: the buttons do nothing
        assertFalse(empty.isFinishing());
        // The unchanged intent opens the Movies grid with its two videos.
        NewVidePhotoActivity grid = start(NewVidePhotoActivity.class, gridIntent);
        assertEquals("2 Video(s)", ((TextView) grid.findViewById(R.id.tv_count)).getText().toString());
        // Select all followed by deselect all leaves nothing selected, so the submit below is
        // refused.
        grid.findViewById(R.id.rlSelectAll).performClick();
        grid.findViewById(R.id.rlDeselectAll).performClick();
        grid.findViewById(R.id.rlGetSelected).performClick();
        assertEquals("must select atleast One Video", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isFinishing());
        grid.findViewById(R.id.rlSelectAll).performClick();
        assertEquals("2 items(s) selected",
                ((TextView) grid.findViewById(R.id.tv_selected_count)).getText().toString());
        grid.findViewById(R.id.rlGetSelected).performClick();
        assertTrue(grid.isFinishing());

        // Results are passed back in order: the grid's result to the album list, which finishes
        // and returns its own result to ImportActivity.
        shadowOf(albums).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertTrue(albums.isFinishing());
        shadowOf(imp).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        // Runs the posted completion of the inline move before the result and the files are
        // checked.
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
        assertArrayEquals(new String[] {"m1.mp4", "m2.mp4"}, sorted(new File(vault).list()));
        assertFalse(new File(m1).exists());
        assertFalse(new File(m2).exists());
        // The Camera video was never picked, so it stays where it was.
        assertTrue(new File(c1).exists());
    }

    @Test
    public void newNoteIsSavedAsTextFileInTheVaultFolder() throws Exception {
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // The note row opens ViewNoteActivity for a new note.
        imp.findViewById(R.id.rlNote).performClick();
        Intent noteIntent = shadowOf(imp).getNextStartedActivity();
        ViewNoteActivity note = start(ViewNoteActivity.class, noteIntent);
        ((EditText) note.findViewById(R.id.etText)).setText("Meeting at ten");
        // Saving the typed text sets RESULT_OK on the note screen.
        note.findViewById(R.id.rlBtnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());

        // The note screen sends no data back; a plain OK is enough for ImportActivity to finish.
        shadowOf(imp).receiveResult(noteIntent, Activity.RESULT_OK, null);
        assertTrue(imp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(imp).getResultCode());
        // The file name is the first eight characters of the text: "Meeting at ten" gives "Meeting
        // " with its trailing space, plus ".txt".
        assertEquals(Collections.singletonList("Meeting .txt"), Arrays.asList(new File(vault).list()));
        assertEquals("Meeting at ten", new String(Files.readAllBytes(new File(vault + "/Meeting .txt").toPath())));
    }
}
