/*
 * Drives ViewNoteActivity on text files in the Files folder under AppPaths.lockerPath. The tests
 * cover opening a note from MainActivity's list, editing and saving it, saving when another note
 * already has the new name, a save whose folder has vanished, an empty save and cancel. setUp only
 * creates the folder; each test writes its own starting files. Saved files are read back with the
 * default charset and compared, along with the activity's finishing state and result code.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import destiny.gallerylocker.calculator.ViewNoteActivity;
import destiny.gallerylocker.config.AppPaths;

/** Notes: opened from the vault list, edited, saved under their first characters, cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    /**
     * The notes folder, rebuilt under the files dir in setUp before each test.
     */
    private String files;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit stores the value synchronously, before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("showHintt", false).commit();
        AppPaths.lockerPath = ctx.getFilesDir() + "/locker1762";
        files = AppPaths.lockerPath + "/Files";
        new File(files).mkdirs();
    }

    private static String read(File f) throws Exception {
        // Reads with the platform default charset and returns the file's whole content.
        return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
    }

    private EditText text(Activity a) {
        return (EditText) a.findViewById(R.id.etText);
    }

    @Test
    public void tappedNoteOpensWithItsTextAndSavesUnderItsFirstCharacters() throws Exception {
        // A single existing note, with currentPath set to the folder so that MainActivity lists
        // it.
        FileWriter w = new FileWriter(files + "/old.txt");
        w.write("groceries");
        w.close();
        AppPaths.currentPath = files;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AdapterView<?> list = (AdapterView<?>) (main.findViewById(R.id.gridView1).getVisibility() == View.VISIBLE
                ? main.findViewById(R.id.gridView1) : main.findViewById(R.id.listView1));
        // The list fills asynchronously, so the test waits until an adapter exists and holds
        // exactly the one note.
        ViewerTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The click passes a freshly built row view for position 0; the tap must start the note
        // viewer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewNoteActivity.class.getName(), intent.getComponent().getClassName());

        ViewNoteActivity note = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        // The loaded text carries a trailing newline that the file does not have.
        assertEquals("groceries\n", text(note).getText().toString());
        text(note).setText("Shopping list\nmilk");
        // The old file is deleted, and the new one is named from the first eight characters,
        // "Shopping", of "Shopping list\nmilk".
        note.findViewById(R.id.rlBtnSave).performClick();
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        assertFalse(new File(files + "/old.txt").exists());
        assertEquals("Shopping list\nmilk", read(new File(files + "/Shopping.txt")));
    }

    private ViewNoteActivity newNote(String path) {
        // isnew marks the path as a new note; the third test shows the file is created when the
        // screen starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNoteActivity.class)
                .putExtra("filePath", path).putExtra("isnew", true);
        return Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
    }

    @Test
    public void savingKeepsAnotherNoteOfThatNameAndAFailedSaveKeepsTheText() throws Exception {
        // Shopping.txt already exists, so the save below cannot use that name.
        FileWriter w = new FileWriter(files + "/Shopping.txt");
        w.write("eggs");
        w.close();
        ViewNoteActivity note = newNote(files + "/new.txt");
        text(note).setText("Shopping list");
        // The existing note keeps "eggs", and the text is written to new.txt, the note's own path.
        note.findViewById(R.id.rlBtnSave).performClick();
        assertTrue(note.isFinishing());
        assertEquals("eggs", read(new File(files + "/Shopping.txt")));
        assertEquals("Shopping list", read(new File(files + "/new.txt")));

        // The note's folder is gone by the time it is saved, so writing fails.
        new File(files + "/sub").mkdir();
        note = newNote(files + "/sub/new.txt");
        new File(files + "/sub/new.txt").delete();
        new File(files + "/sub").delete();
        text(note).setText("milk");
        note.findViewById(R.id.rlBtnSave).performClick();
        // Lets the error toast post; the screen stays open and keeps the typed text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can not save the note", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
        assertEquals("milk", text(note).getText().toString());
    }

    @Test
    public void emptyNoteIsRefusedAndCancelRemovesANewNote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNoteActivity.class)
                .putExtra("filePath", files + "/new.txt").putExtra("isnew", true);
        ViewNoteActivity note = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        File created = new File(files + "/new.txt");
        // The new note's file exists, empty, as soon as the screen is set up.
        assertTrue(created.exists());
        assertEquals("", text(note).getText().toString());

        // Saving empty text is refused with a toast and leaves the screen open.
        note.findViewById(R.id.rlBtnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can not create empty notes", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        // Cancel finishes with RESULT_CANCELED and deletes the file that was created for the new
        // note.
        note.findViewById(R.id.rlBtnCancel).performClick();
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(note).getResultCode());
        assertFalse(created.exists());
    }
}
