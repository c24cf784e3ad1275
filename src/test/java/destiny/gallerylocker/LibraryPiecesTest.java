/*
 * Tests several helpers one at a time under Robolectric, with no state shared between tests.
 * Library classes are called with packages registered through the package manager shadow, with
 * argument lists holding repeats, and on a response object. Then come MyApplication's Volley
 * request queue and the sample-size arithmetic of BitmapSampler.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.common.util.c;
import com.google.android.gms.common.util.e;
import com.google.android.gms.internal.ll;
import com.google.android.gms.internal.ls;

import destiny.gallerylocker.calculator.MyApplication;
import destiny.gallerylocker.image.BitmapSampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Registers a package whose PackageInfo and ApplicationInfo both carry the name, with the
     * given ApplicationInfo flags.
     */
    private static void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void stoppedPackageIsToldFromRunningAndMissingOnes() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Three cases: installed with FLAG_STOPPED, installed with no flags, and never installed.
        install("org.example.stopped", ApplicationInfo.FLAG_STOPPED);
        install("org.example.running", 0);
        assertTrue(c.a(ctx, "org.example.stopped"));
        assertFalse(c.a(ctx, "org.example.running"));
        assertFalse(c.a(ctx, "org.example.missing"));
    }

    @Test
    public void smallMapsAndSetsCollapseRepeatsAndStayFixed() {
        // The key "k" is given twice; the assertions expect a single entry holding the later value
        // 2.
        Map<String, Integer> map = e.a("k", 1, "k", 2);
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(2), map.get("k"));

        // Five arguments with repeats are expected to give three entries.
        Set<String> set = e.a("a", "b", "a", "c", "b");
        assertEquals(3, set.size());
        assertTrue(set.contains("c"));
        // The AssertionError thrown inside the try is not caught, because only
        // UnsupportedOperationException is, so the test fails if add succeeds.
        try {
            set.add("d");
            throw new AssertionError("the set can be changed");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void responseFutureCompletesOnA() throws Exception {
        ll response = new ll("first", "second");
        Future<ls> future = response.b();
        // The future must not be done before a() is called.
        assertFalse(future.isDone());
        response.a();
        // The one-second timeout makes a future that never completes fail with a TimeoutException
        // instead of blocking the run.
        ls result = future.get(1, TimeUnit.SECONDS);
        assertEquals(0, result.a);
        assertTrue(result.b.isEmpty());
    }

    @Test
    public void applicationQueueTagsAndHoldsRequests() {
        MyApplication app = MyApplication.getInstance();
        RequestQueue queue = app.getRequestQueue();
        // Repeated calls must hand back the same queue object.
        assertSame(queue, app.getRequestQueue());
        // With the queue stopped, the added request is held rather than sent, so cancelAll below
        // can still reach it.
        queue.stop();
        // Neither override is ever called, since the request is never dispatched.
        Request<String> request = new Request<String>(Request.Method.GET, "http://localhost/", null) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            protected void deliverResponse(String response) {
            }
        };
        app.addToRequestQueue(request);
        // addToRequestQueue is expected to tag the request with MyApplication.TAG.
        assertEquals(MyApplication.TAG, request.getTag());
        queue.cancelAll(MyApplication.TAG);
        assertTrue(request.isCanceled());
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoAboveRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // With a 4000x3000 image, a 500x500 request expects a sample size of 4. A 3000x4000
        // request, taller than the image itself, expects 1, meaning no reduction.
        assertEquals(4, BitmapSampler.calculateInSampleSize(options, 500, 500));
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 3000, 4000));
    }
}
