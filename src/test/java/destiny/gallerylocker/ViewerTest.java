/*
 * Opens picture and video items from MainActivity into their viewers and drives those viewers. It
 * covers paging with next, previous and shuffle, the slideshow, pinch zoom and drag, deleting,
 * exporting and video playback. setUp writes three red PNGs of different widths and one empty
 * video file under the vault. tap() starts MainActivity on a chosen folder and waits until the
 * expected number of items is listed. It then clicks one item, checks which screen was started and
 * builds that screen from the same intent. Expected names are read from MainActivity's static
 * fileItems list, so the tests do not depend on its sort order.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import destiny.gallerylocker.calculator.FileItem;
import destiny.gallerylocker.calculator.VideoViewNEWActivity;
import destiny.gallerylocker.calculator.ViewImageActivity;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.photoview.TrickyViewPager;
import destiny.gallerylocker.photoview.ZoomImageView;

/** Picture viewer and video player, opened by tapping items of a vault folder in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private Context ctx;
    private String locker;
    private MainActivity main;
    /**
     * Holds the controller of the viewer that tap() started last, so a test can drive that
     * viewer's lifecycle directly.
     */
    private ActivityController<?> shown;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("showHintt", false).commit();
        locker = ctx.getFilesDir() + "/locker1762";
        AppPaths.lockerPath = locker;
        AppPaths.restorePath = ctx.getFilesDir() + "/restored";
        // Only lockerPath and restorePath are set here; tap() sets currentPath for each test.
        new File(locker + "/Pictures").mkdirs();
        new File(locker + "/Videos").mkdirs();
        String[] names = {"a.png", "b.png", "c.png"};
        for (int i = 0; i < names.length; i++) {
            // The sizes are 200x150, 300x150 and 400x150, so each picture is wider than it is
            // tall.
            Bitmap b = Bitmap.createBitmap(200 + 100 * i, 150, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            FileOutputStream out = new FileOutputStream(locker + "/Pictures/" + names[i]);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // clip.mp4 is an empty file; only the path handed to the VideoView is checked.
        new FileOutputStream(locker + "/Videos/clip.mp4").close();
    }

    /**
     * Runs the main looper and checks done up to 500 times with 20 ms real sleeps, about 10 s in
     * all. The sleeps let work outside the paused main looper make progress; if done is never
     * true, the method throws.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private AdapterView<?> list() {
        View grid = main.findViewById(R.id.gridView1);
        return (AdapterView<?>) (grid.getVisibility() == View.VISIBLE ? grid : main.findViewById(R.id.listView1));
    }

    /** Opens the vault folder in MainActivity and taps its item at index; returns the screen that opens. */
    private <T extends Activity> T tap(String folder, int count, int index, Class<T> screen) throws Exception {
        AppPaths.currentPath = locker + "/" + folder;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the exact count makes sure the folder has finished loading before an item is
        // clicked.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == count);
        AdapterView<?> l = list();
        // The row view comes from the adapter rather than the laid-out children, so the click
        // works whether or not rows were drawn.
        l.performItemClick(l.getAdapter().getView(index, null, l), index, index);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The viewer is built from the captured intent, because Robolectric does not start the
        // next activity on its own.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        shown = c;
        return c.get();
    }

    private static String name(int index) {
        // Reads MainActivity's static list, so an index means the same item the viewer was opened
        // on.
        return MainActivity.fileItems.get(index).name;
    }

    private String title(Activity v) {
        return ((TextView) v.findViewById(R.id.tv_imagename)).getText().toString();
    }

    private TrickyViewPager pager(Activity v) {
        return (TrickyViewPager) v.findViewById(R.id.viewPager);
    }

    /** Lets the pager's page animation run to its end and draws the screen, as the display would. */
    private static void frame(Activity v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = v.getWindow().getDecorView();
        // Drawing the root view runs the draw pass that a display would, on a bitmap sized to the
        // view.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void showsTappedPictureAndMovesNextPrevious() throws Exception {
        ViewImageActivity v = tap("Pictures", 3, 1, ViewImageActivity.class);
        assertEquals(name(1), title(v));
        assertEquals(1, pager(v).getCurrentItem());
        v.findViewById(R.id.btnNext).performClick();
        frame(v);
        assertEquals(2, pager(v).getCurrentItem());
        assertEquals(name(2), title(v));
        v.findViewById(R.id.btnNext).performClick();
        // Next on the last picture, index 2, leaves the pager where it is.
        assertEquals(2, pager(v).getCurrentItem());
        v.findViewById(R.id.btnPrevious).performClick();
        // Two presses of previous from index 2 land on index 0, checked after the animation
        // finishes.
        v.findViewById(R.id.btnPrevious).performClick();
        frame(v);
        assertEquals(0, pager(v).getCurrentItem());
        assertEquals(name(0), title(v));
    }

    @Test
    public void shuffleReachesEveryPicture() throws Exception {
        ViewImageActivity v = tap("Pictures", 3, 1, ViewImageActivity.class);
        v.findViewById(R.id.btnShuffle).performClick();
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int i = 0; i < 60; i++) {
            // The presses alternate between next and previous. Without shuffle, starting at 1
            // would only visit 1 and 2, so seeing all 3 indices shows that shuffle is reaching 0
            // too.
            v.findViewById(pager(v).getCurrentItem() < 2 ? R.id.btnNext : R.id.btnPrevious).performClick();
            seen.add(pager(v).getCurrentItem());
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void slideshowAdvancesPausesAndEndsWithTheViewer() throws Exception {
        final ViewImageActivity v = tap("Pictures", 3, 0, ViewImageActivity.class);
        v.findViewById(R.id.btn_slideshow).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_pause).getVisibility());
        // The slideshow has to advance once on its own before it is paused.
        waitFor(() -> pager(v).getCurrentItem() == 1);
        v.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_slideshow).getVisibility());
        v.findViewById(R.id.btn_slideshow).performClick();
        // The slideshow is restarted and the viewer is then destroyed. Waiting 4.5 s of real time
        // and staying on index 1 shows the slideshow stopped with the viewer.
        shown.pause().stop().destroy();
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager(v).getCurrentItem());
    }

    private ZoomImageView shownPicture(final TrickyViewPager p) throws Exception {
        final ZoomImageView[] found = new ZoomImageView[1];
        waitFor(() -> {
            for (int i = 0; i < p.getChildCount(); i++) {
                View c = p.getChildAt(i);
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset; waiting for its drawable makes sure the picture has loaded.
                if (c.getLeft() == p.getScrollX() && c.getWidth() > 0 && ((ZoomImageView) c).getDrawable() != null)
                    found[0] = (ZoomImageView) c;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static MotionEvent touch(long down, int action, float... xy) {
        // xy holds x,y pairs, one per pointer; pointer ids run 0 to n-1, and all events share the
        // down time of the gesture.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float[] values(ZoomImageView z) {
        float[] m = new float[9];
        // Copies the view's image matrix into 9 floats, indexed with the Matrix.M* constants.
        new Matrix(z.getImageMatrix()).getValues(m);
        return m;
    }

    @Test
    public void pinchZoomsAndDragMovesThePicture() throws Exception {
        ViewImageActivity v = tap("Pictures", 3, 0, ViewImageActivity.class);
        ZoomImageView z = shownPicture(pager(v));
        float[] fitted = values(z);
        // Fitted: each picture is wider than the view's shape, so it fills the width, centred.
        assertEquals(z.getWidth() / (float) z.getDrawable().getIntrinsicWidth(), fitted[Matrix.MSCALE_X], 0.01f);
        assertEquals(0f, fitted[Matrix.MTRANS_X], 0.5f);

        long down = SystemClock.uptimeMillis();
        float cy = z.getHeight() / 2f, cx = z.getWidth() / 2f;
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, cx - 100, cy));
        // The pointer index, 1, is shifted into the action bits so the second finger's down is
        // reported as index 1.
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 100, cy, cx + 100, cy));
        // Both fingers start 200 px apart and move 10 px outward in each of 10 steps, ending 400
        // px apart. The real 10 ms sleeps give the moves distinct event times.
        for (int d = 10; d <= 100; d += 10) {
            SystemClock.sleep(10);
            z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx - 100 - d, cy, cx + 100 + d, cy));
        }
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 200, cy, cx + 200, cy));
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, cx - 200, cy));
        float[] zoomed = values(z);
        // Spreading the fingers from 200 to 400 px must raise the scale by more than 1.5 times the
        // fitted value.
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5f);

        down = SystemClock.uptimeMillis();
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, cx, cy));
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx + 30, cy));
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx + 60, cy));
        // The drag ends with ACTION_CANCEL, 60 px to the right; the scale must not change and the
        // picture must have moved right.
        z.dispatchTouchEvent(touch(down, MotionEvent.ACTION_CANCEL, cx + 60, cy));
        float[] dragged = values(z);
        assertEquals(zoomed[Matrix.MSCALE_X], dragged[Matrix.MSCALE_X], 0.001f);
        assertTrue(dragged[Matrix.MTRANS_X] > zoomed[Matrix.MTRANS_X]);
        // The picture's left edge never leaves the view's left edge.
        assertTrue(dragged[Matrix.MTRANS_X] <= 0.5f);
    }

    private boolean listed(String name) {
        for (FileItem f : MainActivity.fileItems)
            if (f.name.equals(name))
                return true;
        return false;
    }

    @Test
    public void deleteDialogCancelsOrDeletesAndReturnsToList() throws Exception {
        ViewImageActivity v = tap("Pictures", 3, 1, ViewImageActivity.class);
        String shown = name(1);
        File b = new File(locker + "/Pictures/" + shown);
        v.findViewById(R.id.rlDelete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rlCancel).performClick();
        // Cancel only closes the dialog; the shown picture's file stays.
        assertFalse(d.isShowing());
        assertTrue(b.exists());

        v.findViewById(R.id.rlDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        // Deleting from the viewer finishes it. The file is gone, the item is removed from
        // fileItems, and MainActivity's adapter drops to 2.
        waitFor(() -> v.isFinishing());
        assertFalse(b.exists());
        assertFalse(listed(shown));
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void exportMovesPictureToChosenFolder() throws Exception {
        ViewImageActivity v = tap("Pictures", 3, 2, ViewImageActivity.class);
        String shown = name(2);
        v.findViewById(R.id.rlExport).performClick();
        ListView dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        // The export chooser's first folder is picked by building its row through the adapter.
        dirs.performItemClick(dirs.getAdapter().getView(0, null, dirs), 0, 0);
        waitFor(() -> v.isFinishing());
        assertFalse(new File(locker + "/Pictures/" + shown).exists());
        // The exported picture keeps its vault folder name under the restore path:
        // restorePath/Pictures/name.
        assertTrue(new File(AppPaths.restorePath + "/Pictures/" + shown).exists());
        assertFalse(listed(shown));
    }

    @Test
    public void tappedVideoReachesTheVideoView() throws Exception {
        VideoViewNEWActivity p = tap("Videos", 1, 0, VideoViewNEWActivity.class);
        VideoView video = (VideoView) p.findViewById(R.id.videoView1);
        // The player is given the clip's absolute file path, as read back through the VideoView
        // shadow.
        assertEquals(locker + "/Videos/clip.mp4", shadowOf(video).getVideoURIString());
    }
}
