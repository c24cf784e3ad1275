/*
 * Keeps the base drag and fling logic but reads coordinates from one tracked pointer id. Each
 * event first updates that id, then converts it to this event's index, and only then passes the
 * event to the base class, which reads coordinates through the overridden getters.
 */
package destiny.gallerylocker.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import destiny.gallerylocker.photoview.PointerUtils;

/**
 * An extension of {@link BaseGestureDetector} that tracks the active pointer
 * across multi-pointer / finger gestures.
 */
@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int activePointerIndex = 0;

	public MultiPointerGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		// If the stored index is not valid for this event, such as -1 when findPointerIndex finds
		// no match, getX throws and the first pointer's value is used.
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = PointerUtils.getPointerIndex(action);
			final int pointerId = ev.getPointerId(pointerIndex);
			// Lifting the tracked pointer moves tracking to the other of the first two pointers
			// and resets lastX and lastY to it, so the next move is not reported as a jump.
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = ev.getPointerId(newPointerIndex);
				lastX = ev.getX(newPointerIndex);
				lastY = ev.getY(newPointerIndex);
			}
			break;
		}

		activePointerIndex = ev.findPointerIndex(
				activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId
						: 0);
		return super.onTouchEvent(ev);
	}
}
