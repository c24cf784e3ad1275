package destiny.gallerylocker.multiimage;

/**
 * One entry of the pickers: a picture, a video or an album folder, with its selection state.
 */
public class PhotoItem {

	public String path, name;
	public boolean image, fullSize, selected;

	/**
	 * selected is not a constructor argument and starts false.
	 */
	public PhotoItem(String path, boolean image, String name, boolean fullSize) {
		this.path = path;
		this.image = image;
		this.name = name;
		this.fullSize = fullSize;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
