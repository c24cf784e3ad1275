/*
 * Static helpers request Facebook and AdMob ads: banners are added to a caller's RelativeLayout,
 * interstitials are loaded into static fields, and a Facebook native ad is rendered into a
 * LinearLayout once it loads. Where a static field holds the ad, each call replaces it, so the
 * field only points to the latest request. showFacebookBanner, showAdMobBanner and
 * showFacebookInterstitial first call isNetworkAvailable and do nothing without a connection,
 * while the AdMob interstitial and native ad helpers request regardless.
 */
package destiny.gallerylocker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;

public class AdsManager {

    public static InterstitialAd facebookInterstitial;
    public static AdView facebookBanner;
    public static NativeAd facebookNativeAd;

    public static String adMobUnitIdPrimary = "YOUR_ADMOB_UNIT_ID_1";
    public static String adMobUnitIdSecondary = "YOUR_ADMOB_UNIT_ID_2";
    public static String adMobUnitIdTertiary = "YOUR_ADMOB_UNIT_ID_3";

    public static String facebookUnitIdOne = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static String facebookUnitIdTwo = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    public static String facebookUnitIdThree = "YOUR_FACEBOOK_PLACEMENT_ID_3";
    public static String facebookNativeUnitId =  "YOUR_FACEBOOK_PLACEMENT_ID_4";

    /**
     * Only loadAdMobInterstitial assigns this field, replacing it on every call, and nothing here
     * shows it.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * Loads the ad without showing it, so showing is left to whoever reads adMobInterstitial.
     * Because the close listener at once requests another ad on the same instance, an interstitial
     * can be ready again after each dismissal; that reload request is built without the test
     * devices used for the first one.
     */
    public static void loadAdMobInterstitial(final Context context, String name) {
        // Prepare the Interstitial Ad
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        // Insert the Ad Unit ID
        adMobInterstitial.setAdUnitId(name);

        //Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                .build();

        // Load ads into Interstitial Ads
        adMobInterstitial.loadAd(adRequest);

        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                adMobInterstitial.loadAd(new AdRequest.Builder().build());
            }

        });
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
     * and true for a network that is connected or still connecting.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The view is added to adContainer before loading, so it sits in the layout as soon as an ad
     * fills it; every listener callback is empty, so load errors are not reported.
     */
    public static void showFacebookBanner(Context context, RelativeLayout adContainer, String unitId) {
        if (isNetworkAvailable(context)) {
            facebookBanner = new AdView(context, unitId, AdSize.BANNER_HEIGHT_50);
            adContainer.addView(facebookBanner);
            facebookBanner.loadAd();
            facebookBanner.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            facebookBanner.loadAd();
        }
    }

    /**
     * SMART_BANNER lets the ad size follow the screen width; this AdView is referenced only
     * through adContainer, not through a static field.
     */
    public static void showAdMobBanner(Context context, RelativeLayout adContainer, String unitId) {
        if (isNetworkAvailable(context)) {
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adView.setAdUnitId(unitId);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * The ad is shown as soon as it loads, not on demand; the callback shows the instance that
     * loaded, even when a later request has replaced the static field.
     */
    public static void showFacebookInterstitial(Context context, String unitId) {
        // Without a connection nothing is created, and facebookInterstitial keeps whatever
        // instance it held before.
        if (isNetworkAvailable(context)) {
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    ((InterstitialAd) ad).show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            // The static field holds the latest instance; the screens destroy it when they close.
            facebookInterstitial = new InterstitialAd(context, unitId);
            facebookInterstitial.setAdListener(interstitialAdListener);
            facebookInterstitial.loadAd();
        }
    }

    /**
     * Unlike the other helpers this takes no unit ID argument: it always uses facebookNativeUnitId
     * and does not check the network.
     */
    public static void showFacebookNativeAd(final Context context, final LinearLayout adContainer) {
        facebookNativeAd = new NativeAd(context, facebookNativeUnitId);
        AdListener nativeAdListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                // Add the Ad view into the ad container.
                // Create native UI using the ad metadata.
                View adView = NativeAdView.render(context, facebookNativeAd, NativeAdView.Type.HEIGHT_120);
                adContainer.addView(adView);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        facebookNativeAd.setAdListener(nativeAdListener);
        facebookNativeAd.loadAd();
    }
}
