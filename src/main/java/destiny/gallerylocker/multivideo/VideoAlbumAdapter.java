/*
 * Renders the album list rows: a shortened album name, a video count, a cover thumbnail loaded
 * with Glide, and a toggle whose state is written back to the row's PhotoItem. For rows whose item
 * is not flagged as an image, getView calls countVideos. That method queries MediaStore for the
 * album on the calling thread and leaves the newest video's path in coverPath for the cover load
 * that follows. The thumbnail size is chosen once in the constructor from the shared screen width.
 */
package destiny.gallerylocker.multivideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import destiny.gallerylocker.R;
import destiny.gallerylocker.config.AppPaths;
import destiny.gallerylocker.multiimage.PhotoItem;

import java.util.List;

@SuppressLint("NewApi")
public class VideoAlbumAdapter extends BaseAdapter {

	List<PhotoItem> items;
	Context context;
	LayoutInflater inflater;
	RelativeLayout.LayoutParams thumbParams;
	/**
	 * Shared by all rows and reassigned in every getView, so they only ever refer to the row
	 * currently being bound.
	 */
	ImageView thumbnail, mask;
	ToggleButton checkBox;
	int screenWidth, screenHeight, checkboxVisibility = View.GONE;
	String coverPath;

	public VideoAlbumAdapter(Context c, List<PhotoItem> items) {
		this.items = items;

		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = c;
		screenWidth = AppPaths.screenWidth;
		screenHeight = AppPaths.screenHeight;
		// For example, a width of 720 gives 150x150 px; a width of 320 gives 53 wide by 55 high
		// after integer division.
		if (screenWidth < 330) {

			thumbParams = new RelativeLayout.LayoutParams(screenWidth * 120
					/ 720, screenWidth * 125 / 720);
		} else if (screenWidth < 490) {

			thumbParams = new RelativeLayout.LayoutParams(screenWidth * 130
					/ 720, screenWidth * 130 / 720);

		} else {

			thumbParams = new RelativeLayout.LayoutParams(screenWidth * 150
					/ 720, screenWidth * 150 / 720);
		}
		thumbParams.setMargins(2, 2, 2, 2);

	}

	// Counts the album's videos and remembers the newest one as cover
	private int countVideos(String bucket) {
		int count = 0;
		try {
			Cursor c = context.getContentResolver().query(
					android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, "bucket_display_name = ?",
					new String[] { bucket }, MediaStore.Video.Media.DATE_TAKEN + " DESC");

			if (c.getCount() > 0) {
				c.moveToFirst();

				// Column 1 of the full projection is read as the file path; because the rows are
				// sorted newest first, the first row supplies the cover.
				int pathColumn = 1;
				coverPath = c.getString(pathColumn);
				count = c.getCount();
				c.close();
			} else
				c.close();

		} catch (Exception e) {
			// A failed query returns a count of 0.
			e.printStackTrace();
		}
		return count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_album, null);
		}
		TextView t = (TextView) convertView.findViewById(R.id.textView1);
		TextView t2 = (TextView) convertView.findViewById(R.id.textView2);

		checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		checkBox.setVisibility(checkboxVisibility);

		// A new listener is set on every bind, and it also fires on the setChecked call at the
		// end; the tag is set just before that call, so the item's own state is written back to
		// the same item.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				items.get((Integer) buttonView.getTag())
						.setSelected(isChecked);

			}
		});

		String text = items.get(position).name;
		// Names longer than 9 characters are cut, so "Screenshots" shows as "Screensho..".
		t.setText((text.length() > 9) ? text.substring(0, 9) + ".." : text);
		thumbnail = (ImageView) convertView.findViewById(R.id.imageButton1);
		mask = (ImageView) convertView.findViewById(R.id.iv_mask);

		thumbnail.setLayoutParams(thumbParams);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Image items load their own path, with the mask shown for full-size ones; the others get
		// a count and cover from MediaStore.
		if (items.get(position).image) {
			if (items.get(position).fullSize)
				mask.setVisibility(View.VISIBLE);

			Glide.with(context).load(items.get(position).path)
					.placeholder(R.drawable.error_video).error(R.drawable.error_video)
					.into(thumbnail);
		} else {
			t.setVisibility(View.VISIBLE);
			// countVideos runs a query on each bind and must run before the Glide load, which
			// reads the coverPath it sets.
			t2.setText(countVideos(items.get(position).name) + " Video(s)");
			Glide.with(context).load(coverPath).placeholder(R.drawable.error_video)
					.error(R.drawable.error_video).into(thumbnail);
		}
		checkBox.setTag(position);
		checkBox.setChecked(items.get(position).selected);
		return convertView;
	}

}
