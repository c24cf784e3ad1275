/*
 * Starts the app's launcher activity under Robolectric with native graphics, then saves the
 * activity's whole window as a PNG file. The launcher entry is looked up in the package manager,
 * so the test does not name the activity class. Once the activity is set up, the window's root
 * view is measured and laid out at the display size and drawn into a bitmap. That bitmap is
 * written as a PNG to the path in the "screen" system property.
 */
package destiny.gallerylocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app as the launcher would, in Robolectric (the Android host here): resolves the
 * manifest's MAIN/LAUNCHER activity, starts it and saves its screen as a PNG
 * (-Dscreen=path, default target/screen.png). README: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is limited to this app's own package, so launcher activities of other
        // packages cannot match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // If no activity matches, get(0) throws IndexOutOfBoundsException; if several match, the
        // first one returned is used.
        String name = found.get(0).activityInfo.name;
        // asSubclass throws ClassCastException if the resolved class is not an Activity; setup()
        // drives it through create, start and resume to a visible state.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();

        View screen = activity.getWindow().getDecorView();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The view is measured and laid out with EXACTLY specs at the display size before drawing,
        // so the window fills the bitmap instead of drawing at zero size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative default path resolves against the working directory, and its parent folder
        // must already exist or FileOutputStream throws.
        File file = new File(System.getProperty("screen", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; its screen: " + file.getAbsolutePath());
    }
}
