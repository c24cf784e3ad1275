/*
 * Lists the device's launchable apps for the app-lock screen, each row showing icon, label and,
 * for locked packages, a lock mark. The constructor starts a background load that reads the locked
 * packages from LockedAppStore, queries the launcher activities and sorts them. Back on the main
 * thread the result replaces the list, the view refreshes and the listener's hideHintText is
 * called. Until then the adapter reports zero rows.
 */
package destiny.gallerylocker.applock.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.LockedAppStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launchable apps (this one left out), loaded off the main thread and sorted as AppItem
 * sorts; an item is enabled when its package is locked, and its row then shows the lock mark.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Callbacks for the screen hosting the list; within this adapter only hideHintText is called,
     * once loading is done.
     */
    public interface AppListAdapterListener {
        void hideHintText();

        void onLockStateChanged(boolean locked);
    }

    private final Context context;
    private final int color;
    private final PackageManager pm;
    private final ArrayList<AppItem> items = new ArrayList<AppItem>();
    /**
     * onPostExecute checks it for null, so a listener set before the load ends gets hideHintText
     * and one set later does not.
     */
    private AppListAdapterListener listener;

    @SuppressLint("StaticFieldLeak")
    public AppListAdapter(Context context, int color) {
        this.context = context;
        this.color = color;
        this.pm = context.getPackageManager();
        new AsyncTask<Void, Void, ArrayList<AppItem>>() {
            @Override
            protected ArrayList<AppItem> doInBackground(Void... params) {
                return loadApps();
            }

            @Override
            protected void onPostExecute(ArrayList<AppItem> loaded) {
                // The same list object is cleared and refilled on the main thread, where getView
                // also reads it.
                items.clear();
                items.addAll(loaded);
                notifyDataSetChanged();
                if (listener != null)
                    listener.hideHintText();
            }
        }.execute();
    }

    public void setListener(AppListAdapterListener listener) {
        this.listener = listener;
    }

    private ArrayList<AppItem> loadApps() {
        // Read once, before the query: a row is enabled when the store holds 1 for its package.
        List<String> locked = new LockedAppStore(context).getLockedApps();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            AppItem item = new AppItem(ri.loadLabel(pm).toString(), ri.activityInfo, 0);
            // Skips this app itself and any entry equal, by AppItem's equals, to one already
            // added, so repeated launcher entries collapse to one row.
            if (item.packageName.equals(context.getPackageName()) || apps.contains(item))
                continue;
            item.enabled = locked.contains(item.packageName);
            apps.add(item);
        }
        // Sorted by AppItem's compareTo before it is handed back, so the rows keep that order.
        Collections.sort(apps);
        return apps;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.row_applist, parent, false);
        AppItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.applist_item_icon)).setImageDrawable(item.getIcon(pm));
        TextView label = (TextView) convertView.findViewById(R.id.applist_item_label);
        label.setText(item.getLabel(pm));
        label.setTextColor(color);
        // Reset on every bind, because recycled rows keep the previous item's visibility.
        convertView.findViewById(R.id.applist_item_image).setVisibility(item.enabled ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
