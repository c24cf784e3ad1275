/*
 * Drives MainActivity on a private vault folder inside the app's files directory, using real
 * files. The tests check listing order, grid and list switching, folder navigation, and the
 * per-row menu for rename, move, delete and restore. They also cover selection mode and the
 * separate MoveFileActivity. Each test creates files, starts the activity, and acts only through
 * views, popups and dialogs. It then checks the file system, the shown row names and toasts. setUp
 * points the static AppPaths at the vault and restore folders before any activity starts.
 * AsyncTask work runs inline, so after a click plus a looper idle the file work has finished.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import destiny.gallerylocker.calculator.MoveFileActivity;
import destiny.gallerylocker.calculator.ViewNoteActivity;
import destiny.gallerylocker.config.AppPaths;

/** The vault browser (MainActivity): listing, item menu, selection mode, and MoveFileActivity. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * vault holds the items the activity lists; restore is where restored items are expected to
     * land.
     */
    private File vault, restore;
    private MainActivity main;

    @Before
    public void setUp() {
        // Without this executor the background work would not finish before the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // file work runs in step with the test
        Context ctx = RuntimeEnvironment.getApplication();
        // These permissions are granted up front so the activity does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        // The "showHintt" preference is set to false before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("showHintt", false).commit();
        vault = new File(ctx.getFilesDir(), "locker1762");
        restore = new File(ctx.getFilesDir(), "restored");
        vault.mkdirs();
        // Both the root path and the current path are set to the vault, so each activity starts at
        // the vault's top level.
        AppPaths.lockerPath = AppPaths.currentPath = vault.getAbsolutePath();
        AppPaths.restorePath = restore.getAbsolutePath();
    }

    /**
     * Creates dir if needed and writes a small text file whose content includes its name; returns
     * that file.
     */
    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write("hidden " + name);
        w.close();
        return f;
    }

    /**
     * Advances the paused main looper's clock by ms, running any delayed posts that fall due in
     * that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This idle lets the first listing appear before the test reads rows.
        idle(100);
        return main;
    }

    private AbsListView shown(Activity a) {
        AbsListView grid = (AbsListView) a.findViewById(R.id.gridView1);
        // The grid is used only when it is visible; otherwise the list view is used, so callers
        // work in either style.
        return grid != null && grid.getVisibility() == View.VISIBLE ? grid : (AbsListView) a.findViewById(R.id.listView1);
    }

    /** Names of the rows the current list or grid shows, top to bottom. */
    private ArrayList<String> names(Activity a) {
        idle(100);
        AbsListView lv = shown(a);
        ArrayList<String> out = new ArrayList<String>();
        // Only child views are read, so the result holds the rows laid out on screen, not every
        // adapter item.
        for (int i = 0; i < lv.getChildCount(); i++)
            out.add(((TextView) lv.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        return out;
    }

    /**
     * Fails the test if no shown row has that exact name, so later steps never act on a missing
     * row.
     */
    private View row(Activity a, String name) {
        int i = names(a).indexOf(name);
        assertTrue(name + " shown", i >= 0);
        return shown(a).getChildAt(i);
    }

    private void tap(Activity a, String name) {
        AbsListView lv = shown(a);
        View r = row(a, name);
        // The click uses the row's adapter position, which stays correct even if the list is
        // scrolled.
        lv.performItemClick(r, lv.getPositionForView(r), 0);
        // Opening a folder may animate, so the clock is moved 500 ms to let it settle.
        idle(500);
    }

    /** Opens the row's item menu and taps one of its entries. */
    private void menu(String name, int itemId) {
        row(main, name).findViewById(R.id.iv_popup).performClick();
        // The popup is the latest one the application shadow recorded, which is the menu opened on
        // the line above.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(itemId).performClick();
        idle(100);
    }

    private void select(String name) {
        // In selection mode each row's toggle button marks it as picked.
        row(main, name).findViewById(R.id.toggleButton1).performClick();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Checks that the chooser's first folder is the restore path, then picks it. The 1500 ms idle
     * gives the move and the list refresh time to finish.
     */
    private static void pickFirstFolder(Dialog chooser) {
        AbsListView dirs = (AbsListView) chooser.findViewById(R.id.lvDirs);
        idle(100);
        assertEquals(AppPaths.restorePath,
                ((TextView) dirs.getChildAt(0).findViewById(R.id.tvFolderPath)).getText().toString());
        dirs.performItemClick(dirs.getChildAt(0), 0, 0);
        idle(1500);
    }

    @Test
    public void listsFoldersFirstAndSwitchesGridAndList() throws Exception {
        make(vault, "aaa.txt");
        new File(vault, "zzz").mkdirs();
        start();
        // "zzz" is listed before "aaa.txt" even though it sorts later by name, because it is a
        // folder.
        assertEquals("zzz", names(main).get(0));
        assertEquals(2, names(main).size());

        click(R.id.grid_style);
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridView1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listView1).getVisibility());
        assertEquals("zzz", names(main).get(0));
        // In grid style the list_style button is the one shown, as the way back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_style).getVisibility());

        click(R.id.list_style);
        assertEquals(View.VISIBLE, main.findViewById(R.id.listView1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridView1).getVisibility());
        assertEquals(2, names(main).size());
    }

    @Test
    public void opensFoldersShowsEmptyTextAndGoesBackUp() throws Exception {
        new File(vault, "Pics/Deep").mkdirs();
        start();
        TextView empty = (TextView) main.findViewById(R.id.textView2);
        assertEquals(View.GONE, empty.getVisibility());

        tap(main, "Pics");
        assertEquals(new File(vault, "Pics").getAbsolutePath(), AppPaths.currentPath);
        tap(main, "Deep");
        assertTrue(names(main).isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty folder shows textView2 with the add_files_string text instead of rows.
        assertEquals(main.getString(R.string.add_files_string), empty.getText().toString());

        // The first back press goes from Deep up to Pics.
        main.onBackPressed();
        idle(1000);
        assertEquals("[Deep]", names(main).toString());
        assertEquals(View.GONE, empty.getVisibility());
        main.onBackPressed(); // a non-empty list leaves with its exit animation first
        idle(1000);
        assertEquals(vault.getAbsolutePath(), AppPaths.currentPath);
        assertEquals("[Pics]", names(main).toString());
    }

    @Test
    public void renameRefusesTakenAndEmptyNamesThenRenames() throws Exception {
        File note = make(vault, "note.txt");
        make(vault, "other.txt");
        make(vault, "readme");
        start();
        menu("note.txt", R.id.item_rename);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = (EditText) d.findViewById(R.id.editText1);
        View ok = d.findViewById(R.id.btn_rename);

        name.setText("other");
        ok.performClick();
        // Typing "other" is refused because the file keeps its extension: "other" becomes
        // other.txt, which already exists.
        assertEquals("Name already exists. try another name", ShadowToast.getTextOfLatestToast());
        assertTrue(note.exists());
        // After a refusal the OK button stays clickable, so the dialog can be used again.
        assertTrue("another name can be tried", ok.isClickable());

        name.setText("");
        ok.performClick();
        assertEquals("Enter Some name first.", ShadowToast.getTextOfLatestToast());
        assertTrue(note.exists());

        name.setText(new String(new char[300]).replace('\0', 'n')); // longer than a file name may be
        ok.performClick();
        assertEquals("Rename failed. try another name", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertTrue(ok.isClickable());

        name.setText("memo");
        // "memo" plus the kept ".txt" extension gives memo.txt; the dialog closes and the old file
        // is gone.
        ok.performClick();
        assertFalse(d.isShowing());
        assertFalse(note.exists());
        assertTrue(new File(vault, "memo.txt").exists());
        // the renamed row opens the renamed file
        tap(main, "memo.txt");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewNoteActivity.class.getName(), open.getComponent().getClassName());
        // The viewer gets the new path in its "filePath" extra, which has to exist on disk.
        assertTrue(new File(open.getStringExtra("filePath")).exists());

        menu("readme", R.id.item_rename); // a name without a dot gets no extension
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("todo");
        d.findViewById(R.id.btn_rename).performClick();
        assertTrue(new File(vault, "todo").exists());
    }

    @Test
    public void itemMenuMovesThroughMoveFileActivity() throws Exception {
        File pic = make(vault, "pic.txt");
        new File(vault, "Dest").mkdirs();
        start();
        menu("pic.txt", R.id.item_move);
        // The move screen is started for a result, so main can refresh when it comes back.
        Intent move = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MoveFileActivity.class.getName(), move.getComponent().getClassName());

        MoveFileActivity mover = Robolectric.buildActivity(MoveFileActivity.class, move).setup().get();
        idle(100);
        // Opening Dest in the mover and tapping rlMove moves the file into the folder shown and
        // finishes with RESULT_OK.
        tap(mover, "Dest");
        mover.findViewById(R.id.rlMove).performClick();
        assertTrue(mover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mover).getResultCode());
        assertFalse(pic.exists());
        assertTrue(new File(vault, "Dest/pic.txt").exists());

        // The shadow hands the mover's result back to main by hand; only then does main reload and
        // toast "File(s) Moved".
        shadowOf(main).receiveResult(move, Activity.RESULT_OK, null);
        idle(1500);
        assertEquals("[Dest]", names(main).toString());
        assertEquals("File(s) Moved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemMenuDeletesAfterConfirmAndRestoresOut() throws Exception {
        make(new File(vault, "Old/inner"), "x.txt");
        File keep = make(vault, "keep.txt");
        start();
        menu("Old", R.id.item_delete);
        // Cancel leaves the folder in place; a second menu open is needed to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        assertTrue(new File(vault, "Old").exists());

        menu("Old", R.id.item_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        idle(100);
        // The folder is removed together with its nested inner/x.txt, not just emptied.
        assertFalse(new File(vault, "Old").exists());
        assertEquals("[keep.txt]", names(main).toString());

        menu("keep.txt", R.id.item_restore);
        // Restore moves keep.txt out of the vault into the restore folder, and the list is then
        // empty.
        pickFirstFolder(ShadowDialog.getLatestDialog());
        assertFalse(keep.exists());
        assertTrue(new File(restore, "keep.txt").exists());
        assertEquals("File restored", ShadowToast.getTextOfLatestToast());
        assertTrue(names(main).isEmpty());
    }

    @Test
    public void selectionRestoresAllWithProgress() throws Exception {
        make(vault, "a.txt");
        make(new File(vault, "F"), "b.txt");
        make(vault, "stay.txt");
        start();
        // rlEdit turns on selection mode and shows the header_edit bar.
        click(R.id.rlEdit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_edit).getVisibility());
        select("a.txt");
        select("F");
        click(R.id.rlRestore);
        pickFirstFolder(ShadowDialog.getLatestDialog());

        Dialog pd = ShadowDialog.getLatestDialog();
        // The progress dialog is the latest one shown, with the app's own layout and the title
        // "Unhiding..".
        assertTrue(pd instanceof ProgressDialog);
        assertNotNull(pd.findViewById(R.id.progressBar1));
        assertEquals("Unhiding..", ((TextView) pd.findViewById(R.id.tvTitle)).getText().toString());
        // By the time the inline work finishes, the dialog has been dismissed.
        assertFalse(pd.isShowing());
        assertTrue(new File(restore, "a.txt").exists());
        // A selected folder is restored whole, keeping its inner path: F/b.txt ends up at
        // restore/F/b.txt.
        assertTrue(new File(restore, "F/b.txt").exists());
        assertFalse(new File(vault, "F").exists());
        assertEquals("Files are restored", ShadowToast.getTextOfLatestToast());
        assertEquals("[stay.txt]", names(main).toString());
        // After the restore, selection mode ends and stay.txt, which was not picked, remains.
        assertEquals(View.GONE, main.findViewById(R.id.header_edit).getVisibility());
    }

    @Test
    public void selectionMovesPickedPathsIntoTheFolderShown() throws Exception {
        make(vault, "a.txt");
        make(vault, "b.txt");
        new File(vault, "Dest/Sub").mkdirs();
        start();
        click(R.id.rlEdit);
        click(R.id.rlMove);
        idle(1000);
        // With nothing selected, move only shows a toast and no activity starts.
        assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        select("a.txt");
        select("b.txt");
        click(R.id.rlMove);
        Intent move = shadowOf(main).getNextStartedActivityForResult().intent;
        MoveFileActivity mover = Robolectric.buildActivity(MoveFileActivity.class, move).setup().get();
        idle(100);
        tap(mover, "Dest");
        tap(mover, "Sub");
        mover.onBackPressed(); // back up one folder: Dest is the folder shown
        idle(100);
        // After going back, the mover shows Dest's contents, which is just Sub.
        assertEquals("[Sub]", names(mover).toString());
        mover.findViewById(R.id.rlMove).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mover).getResultCode());
        // Both picked files land in Dest, the folder shown when rlMove is tapped, not in Sub where
        // the user had been.
        assertTrue(new File(vault, "Dest/a.txt").exists());
        assertTrue(new File(vault, "Dest/b.txt").exists());
        assertFalse(new File(vault, "a.txt").exists());
    }

    @Test
    public void selectionDeleteRefusesEmptySelectionThenDeletes() throws Exception {
        File a = make(vault, "a.txt");
        make(new File(vault, "F/G"), "b.txt");
        start();
        click(R.id.rlEdit);
        click(R.id.rlDelete);
        // The confirm dialog still opens with an empty selection; the refusal comes only when the
        // user confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        idle(100);
        assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());

        select("a.txt");
        select("F");
        click(R.id.rlDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        idle(500);
        assertFalse(a.exists());
        // Folder F is deleted along with its nested G/b.txt.
        assertFalse(new File(vault, "F").exists());
        assertTrue(names(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView2).getVisibility());
        // Deleting everything shows the empty text and ends selection mode.
        assertEquals(View.GONE, main.findViewById(R.id.header_edit).getVisibility());
    }
}
