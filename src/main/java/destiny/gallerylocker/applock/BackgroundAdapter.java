/*
 * Feeds a grid of background thumbnails from a shared list of ChooserItem: each row shows the
 * item's bitmap and, while the item is marked, a tick. A thumbnail is decoded the first time its
 * row is shown and is stored back into the item, so later binds of that row reuse it. Bundled
 * items are read from assetFolder by file name, the others from their own file path.
 */
package destiny.gallerylocker.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import destiny.gallerylocker.R;
import destiny.gallerylocker.model.ChooserItem;

import java.util.ArrayList;

/**
 * Grid of background thumbnails; a marked item shows a tick. Thumbnails are decoded once, small,
 * and kept in the item.
 */
public class BackgroundAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ChooserItem> items;
    private final String assetFolder;

    public BackgroundAdapter(Context context, ArrayList<ChooserItem> items, String assetFolder) {
        this.context = context;
        this.items = items;
        this.assetFolder = assetFolder;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.row_background, parent, false);
        ChooserItem item = items.get(position);
        if (item.bitmap == null) {
            // The same size is passed as both bounds, so thumbnails are requested square.
            int size = (int) AppLockUtils.dpToPx(120, context);
            // For an asset only the last path segment is kept, slash included, and appended to
            // assetFolder: a path "x/bg1.jpg" is read from assetFolder + "/bg1.jpg".
            item.bitmap = item.asset
                    ? AppLockUtils.decodeAssetBitmap(context, assetFolder + item.path.substring(item.path.lastIndexOf('/')), size, size)
                    : AppLockUtils.decodeFileBitmap(item.path, size, size);
        }
        ((ImageView) convertView.findViewById(R.id.bg_thumb)).setImageBitmap(item.bitmap);
        // Set on every bind, because a recycled convertView may still show the tick of another
        // item.
        convertView.findViewById(R.id.bg_tick).setVisibility(item.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
