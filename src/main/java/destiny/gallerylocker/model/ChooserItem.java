package destiny.gallerylocker.model;

import android.graphics.Bitmap;

/**
 * One background to choose from: its path, its thumbnail once decoded, whether it is bundled in
 * the assets, and whether it is marked (a first tap marks it, a second applies it).
 */
public class ChooserItem {
    public String path;
    public Bitmap bitmap;
    public boolean asset, selected;

    /**
     * selected starts false. A null bitmap is decoded by BackgroundAdapter on first show.
     */
    public ChooserItem(String path, Bitmap bitmap, boolean asset) {
        this.path = path;
        this.bitmap = bitmap;
        this.asset = asset;
    }
}
