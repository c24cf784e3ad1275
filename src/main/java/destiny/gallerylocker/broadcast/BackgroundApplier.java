package destiny.gallerylocker.broadcast;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells whether a background still has to be applied: a path other than the stored "app_bg"
 * needs applying, the stored one is already done.
 */
public class BackgroundApplier {

    public interface Listener {
        void onApplyRequired();

        void onApplyDone();
    }

    private final Context context;
    private final Listener listener;

    public BackgroundApplier(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Calls exactly one listener method, synchronously. It does not store path; a null path always
     * counts as required.
     */
    public void apply(String path) {
        String applied = PreferenceManager.getDefaultSharedPreferences(context).getString("app_bg", "");
        if (applied.equals(path))
            listener.onApplyDone();
        else
            listener.onApplyRequired();
    }
}
