/*
 * Callback interface that passes a single int value to its implementer through onItemPicked.
 */
package destiny.gallerylocker.callback;

public interface IntCallback {
	void onItemPicked(int i);
}
