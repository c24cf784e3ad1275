/*
 * Edits one text note file whose path comes in the "filePath" extra. onCreate reads the file into
 * the edit field, or creates it empty. Save writes the text back and renames the file after its
 * opening characters. Cancel and Back delete the file when the "isnew" extra marked it new.
 * RESULT_OK or RESULT_CANCELED tells the caller whether the note was saved. onPause schedules a
 * one-second check that closes this screen, MainActivity and ImportActivity on an incoming call,
 * another app in front, or the screen going off.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ViewNoteActivity extends Activity implements View.OnClickListener {
    EditText noteEditText;
    TelephonyManager telephonyManager;
    File noteFile;
    PowerManager powerManager;
    String draft = "";
    /**
     * True when the caller made the file for this session. Leaving without saving then deletes it,
     * so no empty note remains.
     */
    boolean isNew;
    String filePath;

    /**
     * Writes the whole text with the platform's default charset, replacing the file's old content,
     * then tries the rename. If renameTo returns false, the saved text stays under the old name.
     */
    private void saveNote() {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(filePath)));
            outputStreamWriter.write(this.noteEditText.getText().toString());
            outputStreamWriter.close();
            // The file is renamed after the first characters of the note
            String fileName = this.noteEditText.getText().toString();
            // The name is the first 8 characters, including any newlines or slashes. For example,
            // "Shopping list" becomes "Shopping.txt". When a file of that name already exists,
            // the note keeps its current name, so no other note is replaced.
            if (fileName.length() > 8) {
                fileName = fileName.substring(0, 8);
            }
            // The new name sits in the same folder as the current file.
            File renamed = new File(this.noteFile.getParent() + "/" + fileName + ".txt");
            if (!renamed.exists())
                this.noteFile.renameTo(renamed);
            setResult(RESULT_OK);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            MessageUtils.showMessage(this, "Can not save the note");
        } catch (IOException e2) {
            e2.printStackTrace();
            MessageUtils.showMessage(this, "Can not save the note");
        }
    }

    /**
     * Back counts as cancel: the result is RESULT_CANCELED, and a new note's file is removed
     * before the screen closes.
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        if (this.isNew) {
            this.noteFile.delete();
        }
        super.onBackPressed();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBtnSave:
                // Only a fully empty field is refused. Text of a single space has length 1 and is
                // saved.
                if (this.noteEditText.getText().toString().length() < 1) {
                    MessageUtils.showMessage(this, "Can not create empty notes");
                    return;
                }
                saveNote();
                // saveNote finishes when it succeeds. After a failed save the screen stays open
                // with the typed text.
                if (isFinishing()) {
                    setResult(RESULT_OK);
                    finish();
                }
                return;
            case R.id.rlBtnCancel:
                // Same cleanup as onBackPressed, so both ways of leaving without saving behave
                // alike.
                if (this.isNew) {
                    this.noteFile.delete();
                }
                setResult(RESULT_CANCELED);
                finish();
                return;
            default:
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_view_note);

        AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));
        TextView dateText = (TextView) findViewById(R.id.tv_for_Date);

        findViewById(R.id.rl_save).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        dateText.setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvSave)).setTypeface(AppLockUtils.typeface);
        ((TextView) findViewById(R.id.tvCancel)).setTypeface(AppLockUtils.typeface);
        this.noteEditText = (EditText) findViewById(R.id.etText);
        findViewById(R.id.rlBtnSave).setOnClickListener(this);
        findViewById(R.id.rlBtnCancel).setOnClickListener(this);
        Intent intent = getIntent();
        // filePath must be present. Both the File built here and saveNote's writer use it.
        filePath = intent.getStringExtra("filePath");
        isNew = intent.getBooleanExtra("isnew", false);
        noteFile = new File(filePath);
        if (noteFile.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                // Each line is appended with "\n". A file holding "a\nb" therefore loads as
                // "a\nb\n", and a save writes that trailing newline back.
                BufferedReader br = new BufferedReader(new FileReader(noteFile));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    text.append(line + "\n");
                }
                noteEditText.setText(text);
                br.close();
            } catch (IOException e) {
                // The note is closed unread, so a later save cannot overwrite it with partial text.
                MessageUtils.showMessage(this, "Can not read the note");
                finish();
            }
        } else {
            try {
                // A missing file is created empty so that the later write and rename have a file
                // to work on. A failure here is only printed.
                this.noteFile.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // Shows the current time, not the note's. The pattern gives an abbreviated month, a comma,
        // the day, then 12-hour time with the AM/PM marker after a colon.
        dateText.setText(new SimpleDateFormat("MMM,d hh:mm:a").format(Calendar.getInstance().getTime()));
        this.noteEditText.setTypeface(AppLockUtils.typeface);
    }

    protected void onDestroy() {
        // Ends the keep-screen-on set in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    protected void onPause() {
        // Shortly after leaving, close the locked screens if a call came in,
        // another app took the foreground or the screen went off.
        if (telephonyManager != null) {
            // One Timer per pause; the one-second delay lets the next screen come to the front
            // before the foreground package is checked.
            final Timer leaveTimer = new Timer();
            leaveTimer.schedule(new TimerTask() {
                public void run() {
                    leaveTimer.cancel(); // one run only: its thread ends with it
                    try {
                        // Runs on the timer thread. Both MainActivity.instance and
                        // ImportActivity.instance must be set; any exception here is swallowed
                        // without a message.
                        if (AppLockUtils.isPhoneRinging(telephonyManager)
                                ||
                                !AppLockUtils.getCurrentPackage(ViewNoteActivity.this.getApplicationContext()).equals(ViewNoteActivity.this.getPackageName())) {
                            MainActivity.instance.finish();
                            ImportActivity.instance.finish();
                            finish();
                        }
                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            // With the screen off, CalculatorActivity is started first, and then
                            // this screen, MainActivity and ImportActivity are closed.
                            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                            MainActivity.instance.finish();
                            ImportActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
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
