/*
 * Backs a list or grid of files with one row view per FileItem, keeping selection in each item's
 * checked flag and offering a per-row popup menu to rename, move, delete or restore. The
 * constructor picks grid or list mode from the static itemLayout and sizes thumbnails from the
 * screen dimensions. getView then reuses or inflates a row, binds its label, checkbox and
 * thumbnail, and wires the popup. Row listeners read the position back from view tags, so getView
 * sets those tags again on every bind. Delete and restore go to MainActivity, so the hosting
 * activity must be one.
 */
package destiny.gallerylocker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;
import destiny.gallerylocker.calculator.FileItem;
import destiny.gallerylocker.calculator.MessageUtils;
import destiny.gallerylocker.calculator.MoveFileActivity;
import destiny.gallerylocker.chooser.FolderListAdapter;
import destiny.gallerylocker.config.AppPaths;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	Activity activity;
	/**
	 * Static, so creating any new adapter replaces the inflater that every instance uses in
	 * getView.
	 */
	private static LayoutInflater inflater = null;
	ArrayList<FileItem> items;
	/**
	 * Shared across instances. While false, getView inflates a fresh row even when a recycled view
	 * is passed in, so clearing it forces rows to be rebuilt, for example after itemLayout
	 * changes.
	 */
	public static boolean inflated;
	/**
	 * Read only in the constructor to set gridMode, so a change affects only adapters created
	 * afterwards.
	 */
	public static int itemLayout = R.layout.raw_item_list;
	int baseWidth = AppPaths.screenWidth;
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Holds a View visibility constant and is applied to each row's checkbox and touch container,
	 * while the popup button gets the opposite visibility.
	 */
	int checkVisibility = View.GONE;
	boolean gridMode;
	RelativeLayout.LayoutParams smallThumbParams;
	RelativeLayout.LayoutParams largeThumbParams;
	RelativeLayout.LayoutParams wrapParams;
	int baseHeight = AppPaths.screenHeight;
	/**
	 * When true, rows hide the popup button and no menu listener is attached.
	 */
	boolean hideMenu;

	/**
	 * The activity is kept as the parent for popups, dialogs and Glide loads, and its current
	 * orientation decides the thumbnail sizing below.
	 */
	public GalleryAdapter(Activity context, ArrayList<FileItem> list,
			boolean hideMenu) {

		this.hideMenu = hideMenu;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
		items = list;

		// Grid mode is derived only from the shared layout id, so any layout other than the grid
		// one is treated as a list.
		if (itemLayout == R.layout.raw_item_grid)
			gridMode = true;
		else
			gridMode = false;

		// Thumbnail sizes scale from a 720 reference. In landscape with width 1280, small =
		// 1280*100/720 = 177 px and large = 1280*114/720 = 202 px. In portrait with height 1280,
		// large = 1280*134/720 = 238 px. These writes to AppPaths are global and affect every
		// other reader.
		if (isLandscape(context.getResources().getConfiguration().orientation)) {
			AppPaths.smallThumbSize = baseWidth * 100 / 720;
			AppPaths.largeThumbSize = baseWidth * 114 / 720;
		} else {
			AppPaths.smallThumbSize = baseHeight * 100 / 720;
			AppPaths.largeThumbSize = baseHeight * 134 / 720;
		}

		// These LayoutParams objects are created once per adapter and shared by every row's
		// thumbnail, so the centering rules added below apply to all rows at once.
		smallThumbParams = new RelativeLayout.LayoutParams(AppPaths.smallThumbSize, AppPaths.smallThumbSize);
		largeThumbParams = new RelativeLayout.LayoutParams(AppPaths.largeThumbSize, AppPaths.largeThumbSize);
		wrapParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (!isLandscape(context.getResources().getConfiguration().orientation)) {
			// If not landscape then centre the ImageView using
			// RelativeLayout param
			smallThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			largeThumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}

	/**
	 * Only ORIENTATION_LANDSCAPE counts; portrait, square and undefined all return false and take
	 * the height-based sizing.
	 */
	private boolean isLandscape(int orientation) {
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			return true;
		}
		return false;
	}

	/**
	 * Resets every flag but does not call notifyDataSetChanged, so visible checkboxes keep their
	 * look until the caller refreshes the list.
	 */
	public void clearSelection() {
		for (FileItem item : items) {
			item.checked = false;
		}
	}

	/**
	 * Applied on the next getView only, so callers need to refresh the list to see the change.
	 */
	public void setCheckVisibility(int value) {
		checkVisibility = value;
	}

	/**
	 * Returns a new list in adapter order, empty when nothing is checked.
	 */
	public ArrayList<FileItem> getSelectedItems() {
		ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
		for (FileItem item : items) {
			if (item.isChecked())
				selectedItems.add(item);
		}
		return selectedItems;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list and, like clearSelection,
	 * leaves redrawing to the caller.
	 */
	public void selectItem(int position) {
		items.get(position).setChecked(true);
	}

	/**
	 * Collects paths in list order, so entry i matches entry i of getSelectedItems as long as the
	 * list does not change between the two calls.
	 */
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (FileItem item : items) {
			if (item.isChecked())
				paths.add(item.path);
		}
		return paths;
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Kept on the row's tag so recycled rows skip the lookups for container, label and checkbox;
	 * thumbnail, mask and popup button are still looked up on every bind.
	 */
	private class ViewHolder {
		LinearLayout container;
		ImageView thumbnail;
		TextView nameLabel;
		ToggleButton checkBox;
		ImageView popupButton;
		ImageView mask;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null || !inflated) {
			convertView = inflater.inflate(itemLayout, null);
			vh = new ViewHolder();
			inflated = true;

			vh.container = (LinearLayout) convertView
					.findViewById(R.id.ll_main);
			// Attached once per inflated row and then reused for other positions, so it reads the
			// current position from the view tag rather than capturing the position argument.
			vh.container.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Each ACTION_UP flips the item's flag and redraws the list so the checkbox
					// follows. Returning true consumes every event of the gesture, so the
					// container's own click handling never runs.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int position = (Integer) v.getTag();
						items.get(position).setChecked(
								!items.get(position).checked);

						notifyDataSetChanged();
					}
					return true;
				}

			});

			vh.nameLabel = (TextView) convertView.findViewById(R.id.textView1);
			vh.nameLabel.setTypeface(AppLockUtils.typeface);
			vh.checkBox = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			vh.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// This also fires when getView calls setChecked on a recycled row. The
							// tag is updated just before that call, so the write goes to the item
							// being bound and stores the value it already has.
							items.get((Integer) buttonView.getTag()).setChecked(isChecked);
						}
					});
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.checkBox.setVisibility(checkVisibility);
		vh.container.setVisibility(checkVisibility);
		// Names longer than 12 characters are cut to their first 12 plus two dots, so a
		// 15-character name shows as 14 characters.
		String label = items.get(position).name;
		if (label.length() > 12)
			label = label.substring(0, 12) + "..";
		vh.nameLabel.setText(label);
		vh.thumbnail = (ImageView) convertView
				.findViewById(R.id.imageButton1);
		vh.mask = (ImageView) convertView.findViewById(R.id.ivMask);
		vh.popupButton = (ImageView) convertView.findViewById(R.id.iv_popup);
		// The popup button and the selection checkbox are shown alternately: the button is visible
		// only while checkVisibility is GONE.
		vh.popupButton.setVisibility(checkVisibility == View.GONE ? View.VISIBLE
				: View.GONE);

		// Do not show popup menu if hideMenu is true
		if (hideMenu)
			vh.popupButton.setVisibility(View.GONE);
		else
			vh.popupButton.setOnClickListener(new View.OnClickListener() {

				// This is the menu to display popup for operations like
				// restore,delete, move, rename etc
				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind and captures that bind's position, so
					// it always refers to the item the row currently shows.
					showPopupMenu(v, position);
				}

				// A new PopupWindow is built on each click. Each menu entry dismisses it before
				// opening its own dialog or activity.
				private void showPopupMenu(View anchor, final int itemPosition) {

					final PopupWindow popupWindow = new PopupWindow(activity);

					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.pop_menu_item, null);

					view.findViewById(R.id.item_rename).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
									final Dialog dialog = new Dialog(activity,
											android.R.style.Theme_Translucent_NoTitleBar);
									View view = ((LayoutInflater) activity
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
											.inflate(R.layout.custom_dialog1,null);
									TextView textView = (TextView) view.findViewById(R.id.textView1);
									textView.setTypeface(AppLockUtils.typeface);
									textView.setText("Rename");

									view.findViewById(R.id.btn_rename).setVisibility(View.VISIBLE);
									final EditText text = (EditText) view.findViewById(R.id.editText1);
									text.setTypeface(AppLockUtils.typeface);

									OnClickListener renameClick = new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Disabling the button prevents a double submit; it is
											// re-enabled when the name is empty or already taken, or
											// the rename fails, so another name can be tried.
											v.setClickable(false);
											// The item is fetched when the user confirms, by the
											// position captured when the menu opened.
											FileItem item = (FileItem) getItem(itemPosition);
											File file = new File(item.path);
											String oldName = file.getName();
											String newName = text.getText().toString();
											// For a file named photo.jpg and the input holiday,
											// ext becomes .jpg and the target is holiday.jpg in
											// the same folder; folders and names without a dot get
											// no extension.
											String ext = "";
											if (newName.length() > 0)
											{
												if (!file.isDirectory() && oldName.contains("."))
													ext = "." + oldName.substring(oldName.lastIndexOf(".") + 1,oldName.length());

												// The target is built from getParent, so a rename
												// keeps the file in its current directory.
												File f = new File(file.getParent() + "/"+ newName + ext);

												// An existing target name is rejected before
												// renameTo is tried, so the file is never renamed
												// onto an existing one.
												if (f.exists()) {
													MessageUtils.showMessage(activity,"Name already exists. try another name");
													v.setClickable(true);
												} else if (!file.renameTo(f)) {
													MessageUtils.showMessage(activity,"Rename failed. try another name");
													v.setClickable(true);
												} else {
													// In both branches the item's name and path are
													// updated in place and the list is redrawn, so the
													// row shows the new name without reloading the
													// folder.
													if (item.keepExtension) {
														item.name = newName + ext;
														item.path = f.getAbsolutePath();
														dialog.dismiss();
														notifyDataSetChanged();

													} else {
														file.delete();

														item.name = newName + ext;
														item.path = f.getAbsolutePath();
														dialog.dismiss();
														notifyDataSetChanged();
													}
												}
											}
											else
											{
												MessageUtils.showMessage(activity, "Enter Some name first.");
												v.setClickable(true);
											}
										}
									};

									view.findViewById(R.id.btn_rename).setOnClickListener(renameClick);

									view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
										}
									});
									dialog.setContentView(view);
									dialog.show();

								}
							});
					// Passes the file path under the key filePath and starts MoveFileActivity for
					// a result with request code 9510, so the result arrives in the hosting
					// activity's onActivityResult under that code.
					view.findViewById(R.id.item_move).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
									Intent intent = new Intent(activity,
											MoveFileActivity.class);
									intent.putExtra("filePath",
											((FileItem) getItem(itemPosition)).path);
									activity.startActivityForResult(intent,
											9510);
								}
							});

					// Nothing is deleted until the confirm button in the second dialog is tapped;
					// only then does MainActivity.deleteItem receive the position.
					view.findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											popupWindow.dismiss();
											final Dialog dialog = new Dialog(
													activity,android.R.style.Theme_Translucent_NoTitleBar);

											LayoutInflater inflater = activity.getLayoutInflater();
											View view = inflater.inflate(R.layout.delete_dialog, null);
											dialog.setContentView(view);

											view.findViewById(R.id.rlConfirm).setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															((MainActivity) activity).deleteItem(itemPosition);
															dialog.dismiss();
														}
													});

											view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															dialog.dismiss();
														}
													});
											dialog.show();

										}
									});

					view.findViewById(R.id.item_restore).setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											popupWindow.dismiss();

											// A null restorePath falls back to a folder named
											// after the app at the external storage root. That
											// value is always offered as the first choice.
											if (AppPaths.restorePath == null)
												AppPaths.restorePath = Environment.getExternalStorageDirectory()
																+ "/"+ activity.getResources().getString(R.string.app_name);

											ArrayList<String> names = new ArrayList<String>();
											final ArrayList<String> paths = new ArrayList<String>();
											names.add("Calculator folder (internal memory)");
											paths.add(AppPaths.restorePath);

											// The second entry from getExternalFilesDirs, when
											// present, lies on a secondary storage volume.
											// Removing the app-specific part turns a path such as
											// <card>/Android/data/<package>/files/Calculator into
											// <card>/Calculator.
											File[] files = ContextCompat.getExternalFilesDirs(activity, "Calculator");
											if (files != null && files.length > 1) {
												String sdCard = new File(files[1],"").
														getAbsolutePath().replace(
																"/Android/data/"+ activity.getPackageName()+ "/files", "");
												// Ensure different path for external sd card
												if (!sdCard.contains(activity.getPackageName())) {
													names.add("Calculator folder (external sdcard)");
													paths.add(sdCard);
												}
											}
											final Dialog dialog2 = new Dialog(activity, R.style.CustomDialogTheme);
											View view = activity.getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
											TextView text = (TextView) view.findViewById(R.id.textView1);
											text.setTypeface(AppLockUtils.typeface);
											ListView lvDirs = (ListView) view.findViewById(R.id.lvDirs);

											FolderListAdapter adapter = new FolderListAdapter(names,paths, activity);
											lvDirs.setAdapter(adapter);

											lvDirs.setOnItemClickListener(new OnItemClickListener() {

														@Override
														public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
															dialog2.dismiss();
															// The choice is stored in the global
															// AppPaths.restorePath, and the folder is created if
															// missing before MainActivity.restoreItem is called.
															AppPaths.restorePath = paths.get(position);
															if (AppPaths.restorePath == null)
																AppPaths.restorePath = Environment.getExternalStorageDirectory()+ "/"+ activity.getResources().getString(R.string.app_name);
															File file = new File(AppPaths.restorePath);
															if (!file.exists()) {
																file.mkdirs();
															}
															((MainActivity) activity).restoreItem(itemPosition);
														}
													});

											dialog2.setContentView(view);
											dialog2.show();
										}
									});

					popupWindow.setContentView(view);

					popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

					// A background drawable, together with outside-touchable and focusable, lets a
					// touch outside the popup or the back key dismiss it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());

					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					// The width is fixed at 150 dp in pixels, and the popup drops from the anchor
					// shifted 10 px right and 100 px up so it overlaps the button.
					popupWindow.setWidth((int) AppLockUtils.dpToPx(150.0F, activity));
					popupWindow.showAsDropDown(anchor, 10, -100);
				}
			});

		// The border is set on the thumbnail's parent, so that parent must be a RelativeLayout in
		// both row layouts. For videos the green border set below replaces it.
		if (items.get(position).highlighted)
			((RelativeLayout) vh.thumbnail.getParent())
					.setBackgroundResource(R.drawable.borderxml);
		else
			((RelativeLayout) vh.thumbnail.getParent())
					.setBackgroundResource(0);
		String path = items.get(position).path;
		int type = items.get(position).type;

		// Load the thumbnail for the item type
		if (type == AppPaths.VIDEO_TYPE) {
			if (gridMode)
				vh.thumbnail.setLayoutParams(largeThumbParams);
			else
				vh.thumbnail.setLayoutParams(smallThumbParams);
			vh.mask.setVisibility(View.VISIBLE);
			((RelativeLayout) vh.thumbnail.getParent())
					.setBackgroundResource(R.drawable.green_borderxml);
			vh.mask.setImageResource(R.drawable.video_thumb);
			// The video frame is loaded under a video overlay mask, and the same error drawable
			// serves as placeholder and error image.
			Glide.with(activity)
					.load(path).centerCrop().crossFade()
					.placeholder(R.drawable.error_video).error(R.drawable.error_video).into(vh.thumbnail);
		} else if (type == AppPaths.FOLDER_TYPE) {
			vh.mask.setVisibility(View.GONE);
			vh.thumbnail.setLayoutParams(wrapParams);
			// Folder icons come from Glide placeholders, with a larger drawable in grid mode.
			if (gridMode)
				Glide.with(activity).load("")
						.dontAnimate().placeholder(R.drawable.folder_icon_grid)
						.into(vh.thumbnail);
			else
				Glide.with(activity).load("")
						.dontAnimate().placeholder(R.drawable.folder_icon).into(vh.thumbnail);
		} else if (type == AppPaths.IMAGE_TYPE) {
			vh.mask.setVisibility(View.GONE);
			if (gridMode)
				vh.thumbnail.setLayoutParams(largeThumbParams);
			else
				vh.thumbnail.setLayoutParams(smallThumbParams);

			// Image thumbnails bypass Glide's disk cache, so no decoded copy of the file is
			// written to Glide's cache directory.
			Glide.with(activity).load(path).placeholder(R.drawable.error_image).centerCrop().error(R.drawable.error_image).diskCacheStrategy(DiskCacheStrategy.NONE).into(vh.thumbnail);
		} else if (type == AppPaths.TEXT_TYPE) {
			vh.mask.setVisibility(View.GONE);
			vh.thumbnail.setLayoutParams(wrapParams);
			if (gridMode)
				Glide.with(activity).load("")
						.dontAnimate().placeholder(R.drawable.text_icon_grid)
						.into(vh.thumbnail);
			else
				Glide.with(activity).load("")
						.dontAnimate().placeholder(R.drawable.text_icon).into(vh.thumbnail);
		}
		// The tags are set before setChecked so that the checkbox listener, which also fires on
		// this programmatic change, writes to the item at this position.
		vh.checkBox.setTag(position);
		vh.container.setTag(position);
		vh.checkBox.setChecked(items.get(position).checked);

		return convertView;
	}

}
