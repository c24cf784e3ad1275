/*
 * Runs as a started, unbound service that puts itself in the foreground with an ongoing
 * notification opening MainActivity, then at once drops that notification and stops itself, so
 * each start is brief and START_NOT_STICKY keeps the system from restarting it.
 */
package destiny.gallerylocker.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;

public class HelperService extends Service {

    public static void start(Context c) {
        c.startService(new Intent(c, HelperService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fixed, nonzero notification id, which startForeground requires.
        int id = 11259186;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String title = getString(R.string.app_name);
        String content = getString(R.string.app_name);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        b.setSmallIcon(R.drawable.icon);
        b.setContentTitle(title);
        b.setContentText(content);
        b.setWhen(System.currentTimeMillis());
        b.setContentIntent(pendingIntent);
        b.setOngoing(true);

        startForeground(id, b.build());
        // stopForeground(true) removes the notification and stopSelf ends this start, so nothing
        // stays running afterward.
        stopForeground(true);
        stopSelf();

        return START_NOT_STICKY;
    }
}
