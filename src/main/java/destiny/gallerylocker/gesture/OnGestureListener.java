/*
 * Callbacks for drag deltas, scale around a focus point, and fling start with velocity.
 */
package destiny.gallerylocker.gesture;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);

	public void onScale(float scaleFactor, float focusX, float focusY);	

	public void onFling(float startX, float startY, float velocityX,
			float velocityY);
}
