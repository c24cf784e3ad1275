package destiny.gallerylocker.photoview;

import android.view.MotionEvent;

/**
 * Pointer helpers for the multi-touch gesture detectors.
 */
public class PointerUtils {

	/**
	 * The index of the pointer that went down or up, packed in the action of a
	 * POINTER_DOWN or POINTER_UP event.
	 */
	public static int getPointerIndex(int action) {
		// For example, POINTER_DOWN of the second finger has action 0x0105; masking gives 0x0100
		// and the shift gives index 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
