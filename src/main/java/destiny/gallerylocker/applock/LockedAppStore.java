package destiny.gallerylocker.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the lock state of each package (1 locked, 0 not) in its own preferences file, so it
 * persists across restarts.
 */
public class LockedAppStore {

    private final SharedPreferences store;

    public LockedAppStore(Context context) {
        store = context.getSharedPreferences("locked_apps", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getLockedApps() {
        ArrayList<String> locked = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            // Only an Integer 1 counts as locked. A 0, or a value stored under another type,
            // leaves the package out.
            if (Integer.valueOf(1).equals(entry.getValue()))
                locked.add(entry.getKey());
        }
        return locked;
    }

    public void setAppLocked(String packageName, int locked) {
        // The value is stored as given. commit writes synchronously, so a later getLockedApps sees
        // it.
        store.edit().putInt(packageName, locked).commit();
    }
}
