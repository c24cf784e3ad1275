package destiny.gallerylocker.calculator;

/**
 * Holds a vault entry. checked is not set by the constructor and starts false.
 */
public class FileItem {	
	public boolean checked,
	keepExtension, highlighted;
	public String path, name;
	public boolean isFile;
	public int type;
		public FileItem(String path, boolean isFile,
				String name, boolean keepExtension, int type) {
			this.path = path;
			this.isFile = isFile;
			this.name = name;
			this.keepExtension = keepExtension;
			this.type = type;
		}	
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		public boolean isChecked() {
			return checked;
		}
		
	}
