/*
 * Turns single-pointer touch events into drag and fling callbacks on the listener set through
 * setListener, which must be set before touches arrive. DOWN records the start point and opens a
 * VelocityTracker, MOVE reports deltas once the touch slop is passed, and UP reports a fling if
 * the pointer was dragging fast enough. UP and CANCEL both recycle the tracker. Coordinates come
 * from getActiveX and getActiveY, so a subclass can choose which pointer is read.
 */
package destiny.gallerylocker.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements TouchDetector {
	protected OnGestureListener listener;
	float lastX, lastY;
	final float touchSlop;
	final float minFlingVelocity; // minimum velocity to classify a gesture as fling
	private boolean isDragging;
	private VelocityTracker velocityTracker;

	public BaseGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public void setListener(OnGestureListener pinchListener) {
		this.listener = pinchListener;
	}

	@Override
	public boolean isInProgress() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(event);
			} else {
				Log.i("CupcakeGestureDetector", "Velocity tracker is null");
			}
			lastX = getActiveX(event);
			lastY = getActiveY(event);
			isDragging = false;
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (isDragging && velocityTracker != null) {
				lastX = getActiveX(event);
				lastY = getActiveY(event);
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, matching the scaled minimum fling
				// velocity; the fling callback receives the velocities negated.
				velocityTracker.computeCurrentVelocity(1000);

				final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
						.getYVelocity();

				if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
					listener.onFling(lastX, lastY, -vX, -vY);
				}
			}
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = getActiveX(event);
			final float y = getActiveY(event);
			final float dx = x - lastX, dy = y - lastY;

			if (!isDragging) {
				// lastX and lastY stay at the down point until dragging starts, so the slop is
				// measured from there. With a slop of 8, moves of 5 px and then 10 px to the right
				// start dragging on the second move and report onDrag(10, 0).
				isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			if (isDragging) {
				listener.onDrag(dx, dy);
				lastX = x;
				lastY = y;

				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

}
