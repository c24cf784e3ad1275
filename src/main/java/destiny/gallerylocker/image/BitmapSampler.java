/*
 * Picks a power-of-two inSampleSize, doubling it while both halved dimensions divided by it still
 * exceed the request: a 4000x3000 image asked for at 1000x750 gets 2.
 */
package destiny.gallerylocker.image;

import android.graphics.BitmapFactory;

public abstract class BitmapSampler {
  /**
   * Height comes before width.
   */
  public static int calculateInSampleSize(
          BitmapFactory.Options options, int reqHeight, int reqWidth) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }
}
