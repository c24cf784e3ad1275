package destiny.gallerylocker.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import destiny.gallerylocker.R;

import java.util.ArrayList;

/**
 * Rows of the restore/export folder chooser: one per choice, its name over its path.
 * names and paths run in parallel; callers read the picked path from their own list.
 */
public class FolderListAdapter extends BaseAdapter {

	ArrayList<String> names;
	ArrayList<String> paths;
	LayoutInflater inflater;

	public FolderListAdapter(ArrayList<String> names, ArrayList<String> paths, Context context) {
		this.names = names;
		this.paths = paths;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Sized by names. paths needs at least as many entries, or getView and getItem fail.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the path, not the name.
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.raw_folder_choice, parent, false);
		((TextView) convertView.findViewById(R.id.tvFolderName)).setText(names.get(position));
		((TextView) convertView.findViewById(R.id.tvFolderPath)).setText(paths.get(position));
		return convertView;
	}
}
