/*
 * Screen where the user sets the app-lock code. The save button runs saveCode, which checks both
 * fields in turn. Only when every check passes does it write the code to the default preferences
 * under "password", report RESULT_OK and close.
 */
package destiny.gallerylocker.applock;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import destiny.gallerylocker.R;

/**
 * Asks for the 4-digit app-lock code twice and stores it as "password"; answers RESULT_OK once
 * saved.
 */
public class SetAppPwdActivity extends Activity {

    EditText codeEdit, repeatEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_app_pwd);
        codeEdit = (EditText) findViewById(R.id.et_code);
        repeatEdit = (EditText) findViewById(R.id.et_repeat_code);
        findViewById(R.id.btn_save_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCode();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty fields
     * first, then the four-digit format, then equality. For example, "12a4" fails the format check
     * before it is ever compared with the repeat.
     */
    void saveCode() {
        String code = codeEdit.getText().toString();
        String repeat = repeatEdit.getText().toString();
        if (code.length() == 0 || repeat.length() == 0) {
            Toast.makeText(this, "Enter the code in both fields", Toast.LENGTH_SHORT).show();
        } else if (!code.matches("[0-9]{4}")) {
            Toast.makeText(this, "The code must have 4 digits", Toast.LENGTH_SHORT).show();
        } else if (!code.equals(repeat)) {
            Toast.makeText(this, "The codes do not match", Toast.LENGTH_SHORT).show();
        } else {
            // commit writes synchronously, so the code is stored before the result is set and the
            // screen finishes.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("password", code).commit();
            Toast.makeText(this, "App lock code saved", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }
}
