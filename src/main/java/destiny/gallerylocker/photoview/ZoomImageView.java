package destiny.gallerylocker.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import destiny.gallerylocker.calculator.ViewImageActivity;
import destiny.gallerylocker.gesture.GestureDetectorFactory;
import destiny.gallerylocker.gesture.OnGestureListener;
import destiny.gallerylocker.gesture.TouchDetector;

/**
 * The image view of the picture pager. The picture is fitted into the view at first; pinch zooms
 * it (1x to 3x of the fitted size), drag moves it and fling throws it, within the view's bounds.
 * While the picture sits against a side edge, a drag is left to the pager so it can page. A single
 * tap shows or hides the viewer's controls.
 */
public class ZoomImageView extends ImageView implements OnGestureListener {
	/**
	 * Zoom limit, relative to the fitted size: the user matrix's scale always stays between 1 and
	 * MAX_SCALE.
	 */
	private static final float MAX_SCALE = 3f;

	/**
	 * Fitting only: the scale and offset that centre the whole picture. It is rebuilt by fit().
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * The user's zoom and pan, applied after the fit. Reset to identity whenever the picture or
	 * the view size changes.
	 */
	private final Matrix userMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch buffer for Matrix.getValues, reused so reading the scale allocates nothing.
	 */
	private final float[] values = new float[9];
	private final TouchDetector detector;
	private final GestureDetector tapDetector;
	private final OverScroller scroller;
	/**
	 * Last scroller position already applied, so each fling frame moves the picture only by the
	 * difference.
	 */
	private int flingX, flingY;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scroller = new OverScroller(context);
		detector = GestureDetectorFactory.createDetector(context, this);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (getContext() instanceof ViewImageActivity)
					((ViewImageActivity) getContext()).toggleControls();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	// Centres the picture at the largest size that shows all of it, and drops any zoom.
	private void fit() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		baseMatrix.reset();
		userMatrix.reset();
		// With no picture, an empty view or a zero-sized picture, both matrices stay identity,
		// which also avoids dividing by zero.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// For example, a 4000x3000 picture in a 1000x1000 view: min(0.25, 0.333) = 0.25, drawn
			// at 1000x750 and moved down by 125.
			float scale = Math.min(vw / dw, vh / dh);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		setImageMatrix(drawMatrix);
	}

	private float getUserScale() {
		userMatrix.getValues(values);
		// Only uniform scales are applied to the user matrix, so the X scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	// Keeps the picture on screen: centred along an axis where it is smaller than the view,
	// otherwise with no gap at either edge. Returns true when it was held at a side edge.
	private boolean checkBounds() {
		Drawable d = getDrawable();
		if (d == null)
			return true;
		// Rebuilt here because the user matrix was changed just before; the matrix from the last
		// apply() is stale.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(userMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;
		userMatrix.postTranslate(dx, dy);
		// True when the picture is no wider than the view, or when it had to be pushed back
		// sideways. Either way a drag cannot pan it further in that direction.
		return rect.width() <= vw || dx != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null)
			return false;
		ViewParent parent = getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A touch stops a running fling; the fling's runnable then stops reposting.
			scroller.forceFinished(true);
			// Our own until a drag at an edge hands the gesture to the pager.
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
		}
		// Both detectors see every event. The tap detector reports only confirmed single taps, so
		// pinch and drag are unaffected.
		tapDetector.onTouchEvent(ev);
		detector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// No panning while a pinch is in progress; the scale callback moves the picture then.
		if (detector.isInProgress())
			return;
		userMatrix.postTranslate(dx, dy);
		boolean atEdge = checkBounds();
		apply();
		ViewParent parent = getParent();
		if (atEdge && parent != null)
			parent.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getUserScale();
		// For example, at zoom 2.5 with factor 1.5: 3.75 is clamped to 3, so the matrix is scaled
		// by 3 / 2.5 = 1.2.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
		userMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkBounds();
		apply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// The detector passes the velocity negated: the picture travels the other way.
		flingX = 0;
		flingY = 0;
		// The scroller works in its own coordinates from 0, with a range of four view sizes each
		// way. checkBounds, not these limits, keeps the picture in place.
		scroller.fling(0, 0, (int) -velocityX, (int) -velocityY,
				-getWidth() * 4, getWidth() * 4, -getHeight() * 4, getHeight() * 4);
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				// Ends the frame loop once the scroller is finished or was stopped by a touch.
				if (!scroller.computeScrollOffset())
					return;
				userMatrix.postTranslate(scroller.getCurrX() - flingX, scroller.getCurrY() - flingY);
				flingX = scroller.getCurrX();
				flingY = scroller.getCurrY();
				checkBounds();
				apply();
				// Runs again on the next animation frame until the fling ends.
				postOnAnimation(this);
			}
		});
	}
}
