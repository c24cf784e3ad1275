package destiny.gallerylocker.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can be locked (no paging) and that survives the "pointerIndex out of range"
 * error zooming children can cause when fingers come and go during a pinch.
 */
public class TrickyViewPager extends ViewPager {
	private boolean locked;

	public TrickyViewPager(Context context) {
		super(context);
	}

	public TrickyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When locked, the pager neither intercepts nor pages, so children get every touch.
		if (locked)
			return false;
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The pointer-index error drops only this event, and paging goes on with the next.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked)
			return false;
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Same as in onInterceptTouchEvent: the faulty event is dropped rather than crashing.
			return false;
		}
	}
}
