/*
 * Shows a short toast with the given text on the given activity.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.widget.Toast;

public class MessageUtils {

	public static void showMessage(Activity ctx, String message) {

		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

}
