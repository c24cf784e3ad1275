/*
 * Backs a grid of media thumbnails where items can be selected: each PhotoItem is shown in a
 * recycled cell that holds a toggle and an image loaded by Glide. The selection flag is stored on
 * the items themselves. The adapter also keeps a running count and reports it to the IntCallback
 * after every change. getSelectedPaths later collects the paths of the selected items in list
 * order. The thumbnail size is fixed once in the constructor from the shared screen dimensions.
 */
package destiny.gallerylocker.multiimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import destiny.gallerylocker.R;
import destiny.gallerylocker.callback.IntCallback;
import destiny.gallerylocker.config.AppPaths;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageGridAdapter extends BaseAdapter {

	List<PhotoItem> items;
	Context context;
	IntCallback listener;
	/**
	 * Refreshed from items.size() on every getCount call, so toggleSelectAll and the click handler
	 * rely on the framework having called getCount first.
	 */
	int totalCount;
	boolean allSelected;
	LinearLayout.LayoutParams itemParams;
	LayoutInflater inflater;
	/**
	 * selectedCount is kept by hand, not recounted: the click handler adds or subtracts one, and
	 * the bulk methods reset it outright.
	 */
	int screenHeight=AppPaths.screenHeight, checkboxVisibility=View.GONE, selectedCount, screenWidth=AppPaths.screenWidth;
	boolean multiSelect;
	

	public ImageGridAdapter(Context c, List<PhotoItem> items, boolean multiSelect,
			IntCallback listener) {
		this.items = items;
		this.listener = listener;
		this.multiSelect = multiSelect;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = c;
		if (!NewImageAlbumActivity.isLandscape && !NewImageAlbumActivity.isTablet) {
			// In portrait on a phone the cell is a fraction of the width. For example, a width of
			// 480 falls in the middle band and gives 480*150/480 = 150 px square, while 320 gives
			// 320*160/480 = 106 px after integer division.
			if (screenWidth < 330)
				itemParams = new LinearLayout.LayoutParams(screenWidth * 160 / 480,
						screenWidth * 160 / 480);

			else if (screenWidth < 490)
				itemParams = new LinearLayout.LayoutParams(screenWidth * 150 / 480,
						screenWidth * 150 / 480);
			else
				itemParams = new LinearLayout.LayoutParams(screenWidth * 160 / 480,
						screenWidth * 160 / 480);
		} else {
			// thumbnail size follows the screen height in this mode
			itemParams = new LinearLayout.LayoutParams(screenHeight * 180 / 480, screenHeight * 180 / 480);
		}

	}

	public void clearSelection() {
		for (PhotoItem i : items)
			i.selected = false;
		allSelected = false;
		selectedCount = 0;
		listener.onItemPicked(selectedCount);
		notifyDataSetChanged();
	}

	public void setCheckboxVisibility(int visibility) {
		this.checkboxVisibility = visibility;
	}

	public void toggleSelectAll() {
		// Flips the flag instead of setting it, so a second call deselects everything; the count
		// becomes totalCount or 0 without looking at which items were already selected.
		allSelected = !allSelected;
		for (PhotoItem p : items)
			p.selected = allSelected;
		selectedCount = (allSelected) ? totalCount: 0;
		listener.onItemPicked(selectedCount);
		notifyDataSetChanged();

	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (PhotoItem item : items)
			if (item.isSelected())
				paths.add(item.path);
		return paths;
	}

	@Override
	public int getCount() {
		totalCount=items.size();
		return totalCount;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_image, null);

			holder = new ViewHolder();
			holder.checkBox = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			// The listener is attached once per inflated view and reads the position from the
			// button's tag, so a recycled view always toggles the item it currently shows.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos=(Integer) v.getTag();
					boolean selected=!items.get(pos).selected;
					items.get(pos).setSelected(selected);
					if (selected)
						selectedCount++;
					else
						selectedCount--;
					listener.onItemPicked(selectedCount);
					// For example, with totalCount 5, a fifth selection sets allSelected, so the
					// next toggleSelectAll clears everything instead of selecting it.
					allSelected=(selectedCount==totalCount);
				}
			});

			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.imageButton1);
			holder.mask = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.mask.setVisibility(View.GONE);
			holder.thumbnail.setLayoutParams(itemParams);
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.checkBox.setVisibility(checkboxVisibility);
		Glide.with(context)
				.load(items.get(position).path).centerCrop()
				.placeholder(R.drawable.error_image).error(R.drawable.error_image)
		.diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);
		// Reset on every bind, recycled or not, because the click listener finds its item through
		// this tag.
		holder.checkBox.setTag(position);
		// setChecked does not go through the click listener, so restoring the state here leaves
		// selectedCount untouched.
		holder.checkBox.setChecked(items.get(position).selected);
		return convertView;
	}

	private class ViewHolder {
		ToggleButton checkBox;
		ImageView thumbnail;
		ImageView mask;
	}

}
