/*
 * Builds the app-lock settings screen under Robolectric and checks two things after setup:
 * AdsManager's native-ad field is set, and the screen's native ad container has no child views.
 */
package destiny.gallerylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.LinearLayout;

import destiny.gallerylocker.applock.ApplockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void screenAskingForAnAdOpensAndShowsNone() {
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        assertNotNull(AdsManager.facebookNativeAd);
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.native_ad_container);
        assertEquals(0, container.getChildCount());
    }
}
