package destiny.gallerylocker.gesture;

import android.content.Context;
import android.os.Build;

/**
 * Factory class that handles version dependent instantiation of GestureDetector
 * 
 */
public final class GestureDetectorFactory {

	/**
	 * Creates suitable gesture detector class for current device.
	 */
	public static TouchDetector createDetector(Context context,
			OnGestureListener listener) {
		TouchDetector detector = null;
		int sdkVersion = Build.VERSION.SDK_INT;
		// Below API 5 only single-pointer tracking is used. API 5 to 7 get multi-pointer tracking,
		// and API 8 and up get the scaling detector.
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new BaseGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new MultiPointerGestureDetector(context);
		} else {
			detector = new ScalingGestureDetector(context);
		}
		detector.setListener(listener);
		return detector;
	}
}
