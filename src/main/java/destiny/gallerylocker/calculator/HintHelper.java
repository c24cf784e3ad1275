/*
 * Builds the app's one-off dialogs and stores the user's answers in SharedPreferences. Each public
 * static method inflates or builds a dialog and attaches one of the nested listener classes. Each
 * listener holds the dialog, editor or activity it needs; on click it dismisses the dialog and
 * writes and commits preference values. The rate dialog's listeners reread counters from the same
 * preferences to tell a first answer from a repeat. Separate helpers check the usage-stats app-op
 * and create the vault's storage folders.
 */
package destiny.gallerylocker.calculator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.ApplockSettingActivity;
import destiny.gallerylocker.applock.ListApplicationActivity;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HintHelper {
	 
	/**
	 * Shows the forget-password hint read-only: it uses the same layout as
	 * showForgetPwdHintOptions with the toggle and its label hidden, so the only action is a
	 * button that dismisses without touching preferences.
	 */
	public static void showForgetPwdHint(Activity act) {
		android.app.Dialog dialog = new Dialog(act,R.style.CustomDialogTheme);
		LayoutInflater inflater = act.getLayoutInflater();
		View dia = inflater.inflate(R.layout.hint_forgetpwd_dialog, null);
		
		dialog.setContentView(dia);
		
		dia.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
		dia.findViewById(R.id.textView2).setVisibility(View.GONE);
		dia.findViewById(R.id.button1).setOnClickListener(new DismissListener(dialog));
		
		dialog.show();
	}
	

	/**
	 * Shows the forget-password hint with a toggle. The caller's editor is written only when the
	 * confirm button is pressed; closing the dialog any other way writes nothing.
	 */
	public static void showForgetPwdHintOptions(Activity act,
			final Editor editor) {
		final android.app.Dialog dialog = new Dialog(act,R.style.CustomDialogTheme);
		LayoutInflater inflater = act.getLayoutInflater();
		View dia = inflater.inflate(R.layout.hint_forgetpwd_dialog, null);
		
		dialog.setContentView(dia);
		
		final ToggleButton toggle = (ToggleButton) dia.findViewById(R.id.toggleButton1);
		dia.findViewById(R.id.button1).setOnClickListener(new HintConfirmListener(toggle, editor, dialog));
		// Tapping the label flips the toggle, so the text acts as part of the switch.
		dia.findViewById(R.id.textView2).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggle.setChecked(!toggle.isChecked());
					}
				});
		
		dialog.show();
	}

	/**
	 * Shows the rate prompt. One editor is shared by both answer listeners, which also reread
	 * preferences to tell a first answer from a second; the neutral button only dismisses.
	 */
	public static void showRateDialog(Activity context,
			final SharedPreferences preferences) {
		final Editor editor = preferences.edit();
		// On Lollipop and later the Material light alert theme is used; older versions get the
		// default builder theme.
		AlertDialog.Builder ratedialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(
				context, android.R.style.Theme_Material_Light_Dialog_Alert)
				: new AlertDialog.Builder(context);
		ratedialog.setTitle(context.getResources().getString(
				R.string.rate_dialog_title));
		ratedialog.setMessage(context.getResources().getString(
				R.string.rate_dialog_message));
		ratedialog.setPositiveButton("Yes", new RateYesListener(preferences, editor, context));
		ratedialog.setNegativeButton(context.getString(R.string.rate_dialog_no),
				new RateNoListener(preferences, editor));
		ratedialog.setNeutralButton(
				context.getString(R.string.rate_dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = ratedialog.create();
		dialog.show();
	}

	/**
	 * The order of this list fixes the which values 0 and 1 that LockTypeListener switches on.
	 */
	public static void showLockTypeDialog(final ApplockSettingActivity ctx) {
		CharSequence[] options = new CharSequence[] { "Passcode", "Pattern" };
		AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(
				ctx, android.R.style.Theme_Material_Light_Dialog_Alert)
				: new AlertDialog.Builder(ctx);
		builder.setTitle("Select Lock Type");
		builder.setItems(options, new LockTypeListener(ctx));
		builder.show();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasUsageStatsPermission(Context ctx) {
		// Up to API 20 there is no usage-stats app-op to check, so access is reported as granted.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
			return true;
		int mode = 0;
		AppOpsManager aom = (AppOpsManager) ctx
				.getSystemService(Context.APP_OPS_SERVICE);
		mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				ctx.getPackageName());
		// Only MODE_ALLOWED counts; any other mode, including MODE_DEFAULT, gives false.
		return (mode == AppOpsManager.MODE_ALLOWED);

	}

	/**
	 * Shows the usage-access explanation; its button dismisses the dialog and asks the app list
	 * screen to request access.
	 */
	public static void showPermissionDialog(Activity act) {
		android.app.Dialog dialog = new Dialog(act,R.style.CustomDialogTheme);
		LayoutInflater inflater = act.getLayoutInflater();
		View dia = inflater.inflate(R.layout.permission_applock_dialog, null);

		dialog.setContentView(dia);

		dia.findViewById(R.id.button1).setOnClickListener(
				new PermissionGrantListener(dialog));
		
		// If show throws, the exception is swallowed and the method returns without a dialog.
		try {
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the welcome warning. It cannot be cancelled, so its neutral button is the only way
	 * out, and that button writes addCount = 2.
	 */
	public static void showWelcomeDialog(Activity context, Editor editor) {

		AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(
				context, android.R.style.Theme_Material_Light_Dialog_Alert)
				: new AlertDialog.Builder(context);
		builder.setTitle("Welcome! Read carefully.");
		builder.setIcon(R.drawable.warning_icon);
		builder.setMessage(context.getResources().getString(
				R.string.hint_uninstall));
		builder.setNeutralButton("Ok Got it",
				new WelcomeOkListener(editor));
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
			// If the dialog cannot be shown, the calculator activity is started with NEW_TASK and
			// CLEAR_TOP and a toast is shown; a failure here is ignored.
			try {
				Intent intent = new Intent(context, CalculatorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				Toast.makeText(context, "Unexpected Exit occured", Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Makes the Pictures, Videos and Files folders under locker1762 in the app's private files
	 * directory. mkdirs also creates locker1762 on the first call, existing folders are left as
	 * they are, and the mkdirs results are not checked.
	 */
	public static void createFolders(Activity act) {
		File file = new File(act.getFilesDir() + "/locker1762/Pictures");
		if (!file.exists())
			file.mkdirs();
		file = new File(act.getFilesDir() + "/locker1762/Videos");
		if (!file.exists())
			file.mkdirs();
		file = new File(act.getFilesDir() + "/locker1762/Files");
		if (!file.exists())
			file.mkdirs();
	}

	static class HintConfirmListener implements android.view.View.OnClickListener {
		private final ToggleButton toggle;
		private final Editor editor;
		private final Dialog dialog;
		
		HintConfirmListener(ToggleButton toggle, Editor editor, Dialog dialog) {
			this.toggle = toggle;
			this.editor = editor;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// forgetHint is only ever set to true here; leaving the toggle off keeps whatever
			// value was stored before.
			if (toggle.isChecked()) {
				editor.putBoolean("forgetHint", true);
			}
			// showHintt is cleared on every confirm, whether or not the toggle is checked, and
			// commit writes synchronously before the dialog closes.
			editor.putBoolean("showHintt", false);
			editor.commit();
			dialog.dismiss();
			
		}
	}

	static class DismissListener implements android.view.View.OnClickListener {
		private final Dialog dialog;
		
		DismissListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			
		}
	}
	

	/**
	 * Handles the positive rate answer. On the first press yesCount is 0, so rateCount becomes 2
	 * and yesCount becomes 1; on a later press yesCount 1 > 0, so neverRate is set instead. Both
	 * paths commit and then open the app's store page, built from its package name.
	 */
	static class RateYesListener implements
			DialogInterface.OnClickListener {
		private final SharedPreferences preferences;
		private final Editor editor;
		private final Activity context;

		RateYesListener(SharedPreferences preferences, Editor editor, Activity context) {
			this.preferences = preferences;
			this.editor = editor;
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (preferences.getInt("yesCount", 0) > 0) {
				editor.putBoolean("neverRate", true);
			} else {
				editor.putInt("rateCount", 2);
				editor.putInt("yesCount", 1);
			}
			editor.commit();
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ context.getPackageName())));
		}
	}

	/**
	 * Handles the negative answer the same way using noCount: the first No sets rateCount to 0 and
	 * noCount to 1, and a later No sets neverRate. No page is opened.
	 */
	static class RateNoListener implements
			DialogInterface.OnClickListener {
		private final SharedPreferences preferences;
		private final Editor editor;

		RateNoListener(SharedPreferences preferences, Editor editor) {
			this.preferences = preferences;
			this.editor = editor;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (preferences.getInt("noCount", 0) > 0) {
				editor.putBoolean("neverRate", true);
			} else {
				editor.putInt("rateCount", 0);
				editor.putInt("noCount", 1);
			}
			editor.commit();
		}
	}

	static class WelcomeOkListener implements
			DialogInterface.OnClickListener {
		private final Editor editor;

		WelcomeOkListener(Editor editor) {
			this.editor = editor;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			editor.putInt("addCount", 2);
			editor.commit();
		}
	}

	/**
	 * Reaches the app list screen through the static ListApplicationActivity.current, so that
	 * field must hold a live activity when the button is pressed.
	 */
	static class PermissionGrantListener implements android.view.View.OnClickListener {
		private final Dialog dialog;

		PermissionGrantListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			ListApplicationActivity.current.requestUsageAccess();
		}
	}

	/**
	 * which 0 is Passcode: setup opens only when a pattern lock is active, otherwise a toast says
	 * a passcode is already set. which 1 is Pattern: if a pattern is already active a toast is
	 * shown, otherwise onPendingRequestDone is called.
	 */
	static class LockTypeListener implements DialogInterface.OnClickListener {
		private final ApplockSettingActivity ctx;
		
		LockTypeListener(ApplockSettingActivity ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if (ctx.isPatternLock()) {
					ctx.openPasscodeSetup();
				} else
					MessageUtils.showMessage(ctx, "Passcode Already set");
				break;
			case 1:
				if (ctx.isPatternLock())
					MessageUtils.showMessage(ctx, "Pattern lock Already set");
				else
					ctx.onPendingRequestDone();
				break;
			}
		}
	}
}
