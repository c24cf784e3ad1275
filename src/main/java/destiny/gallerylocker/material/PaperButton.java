package destiny.gallerylocker.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import destiny.gallerylocker.applock.AppLockUtils;

/**
 * A calculator key: a Button drawn in the app's font (AppLockUtils.typeface) whenever that font
 * has been loaded.
 */
public class PaperButton extends Button {

	public PaperButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresh();
	}

	/** Applies AppLockUtils.typeface again, e.g. once it has been loaded after this key was made. */
	public void refresh() {
		// While the font is null the key keeps the default typeface; calling refresh again later
		// applies it.
		if (AppLockUtils.typeface != null)
			setTypeface(AppLockUtils.typeface);
	}
}
