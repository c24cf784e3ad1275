/*
 * Common interface for feeding touch events to a gesture detector and attaching its listener.
 */
package destiny.gallerylocker.gesture;

import android.view.MotionEvent;

public interface TouchDetector {
	public boolean onTouchEvent(MotionEvent event);

	public void setListener(OnGestureListener pinchListener);

	public boolean isInProgress();
}
