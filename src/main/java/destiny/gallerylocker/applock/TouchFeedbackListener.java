package destiny.gallerylocker.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a keypad key while it is pressed; returns false so the key's click still runs.
 */
public class TouchFeedbackListener implements View.OnTouchListener {

    public TouchFeedbackListener(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.4f);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL restores as well. Without it, a press taken over by a scrolling parent would
            // leave the key dim.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
