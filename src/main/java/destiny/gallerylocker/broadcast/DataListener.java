package destiny.gallerylocker.broadcast;

import java.util.ArrayList;

/**
 * Receives what a ReceiverRegistrar's broadcast carries: a list, or a plain refresh.
 */
public interface DataListener {
    /**
     * Elements are not type-checked here; the listener casts as it expects.
     */
    void onDataLoaded(ArrayList<?> list);

    void onRefresh();
}
