/*
 * Device admin receiver that answers the system's admin lifecycle and password events with short
 * toasts. Enabling and disabling it toasts the state of the uninstall protection, and the password
 * callbacks each toast a fixed message.
 */
package destiny.gallerylocker.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyAdmin extends DeviceAdminReceiver {
	static String passwordQualityKey = "password_quality";
	static String maxFailedPwKey = "max_failed_pw";
	static String passwordLengthKey = "password_length";

	/**
	 * Shows a short toast on the context passed in by each callback.
	 */
	void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return "Disabling uninstall protection cause less secure calculator.";
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		showToast(context, "Uninstall Protection : disabled");
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		showToast(context, "Uninstall Protection : enabled");

	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		showToast(context, "Sample Device Admin: pw changed");

	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		showToast(context, "Sample Device Admin: pw failed");

	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		showToast(context, "Sample Device Admin: pw succeeded");
	}
}
