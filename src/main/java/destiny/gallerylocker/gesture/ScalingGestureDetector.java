/*
 * Adds pinch zoom to the multi-pointer detector. Each touch event goes first to the platform
 * ScaleGestureDetector, whose onScale forwards the factor and focus point to the listener, and
 * then to the parent's own handling. isInProgress reports the platform detector's state.
 */
package destiny.gallerylocker.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A {@link MultiPointerGestureDetector} that also feeds the platform's ScaleGestureDetector and
 * reports its scale factor and focus to the listener's onScale.
 */
@TargetApi(8)
public class ScalingGestureDetector extends MultiPointerGestureDetector {
	private final ScaleGestureDetector scaleDetector;

	public ScalingGestureDetector(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scaleFactor = detector.getScaleFactor();
						// A NaN or infinite factor is dropped and false is returned, so the
						// listener never sees it and the platform detector keeps measuring from
						// the last accepted span.
						if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
							return false;
						listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public boolean isInProgress() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
