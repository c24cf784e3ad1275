package destiny.gallerylocker.config;

/**
 * Vault folders, item types and screen sizes shared by the screens; CalculatorActivity and
 * MainActivity fill in the paths and sizes at start.
 */
public class AppPaths {
	/**
	 * Static and unset until filled at start: the paths are null and the sizes 0 before then.
	 */
	public static String currentPath, lockerPath, restorePath;
	public static final int FOLDER_TYPE = 0, IMAGE_TYPE = 1, VIDEO_TYPE = 2, TEXT_TYPE = 3;
	public static int screenWidth, screenHeight, smallThumbSize, largeThumbSize;
	public static boolean adsEnabled = true;
}
