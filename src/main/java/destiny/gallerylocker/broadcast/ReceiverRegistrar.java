package destiny.gallerylocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Registers a receiver for one action: a broadcast carrying a list under "list" goes to
 * onDataLoaded, any other to onRefresh.
 */
public class ReceiverRegistrar {

    public ReceiverRegistrar(Context context, String action, final DataListener listener) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object list = intent.getSerializableExtra("list");
                // A missing extra is null, which fails instanceof, so a plain broadcast of the
                // action refreshes. So does any non-ArrayList value under "list".
                if (list instanceof ArrayList)
                    listener.onDataLoaded((ArrayList<?>) list);
                else
                    listener.onRefresh();
            }
        }, new IntentFilter(action));
    }
}
