package destiny.gallerylocker.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A round Button: its background colour (android:background, a plain colour) is drawn as the
 * largest circle centred in the button, with the text on it.
 */
public class CircleButton extends Button {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any background that is not a plain colour, such as a selector or an image, falls back to
		// the fixed colour.
		paint.setColor(getBackground() instanceof ColorDrawable
				? ((ColorDrawable) getBackground()).getColor() : 0xFF00796B);
		// Removed so that only the circle is drawn behind the text.
		setBackgroundDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side: a 200×120 button gets a circle of radius 60 centred
		// at (100, 60). It is drawn before super so the text lands on top.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}
}
