/*
 * Configures the Mobile Ads SDK and loads interstitial ads, taking the interstitial unit id and
 * the test device ids from AdsUnitIdFetcher. initialize is the only method here that calls
 * AdsUnitIdFetcher.loadLibrary, and it sets the request configuration before it starts the SDK.
 */
package app.media;

import android.content.Context;

import com.calvoto.ffmpeg.nativehelper.AdsUnitIdFetcher;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsHelper {


    public static void initialize(Context context) {
        AdsUnitIdFetcher.loadLibrary();
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before add;
        // "YOUR_TEST_DEVICE_ID" goes in at index 0, ahead of the fetched ids.
        List<String> hashIds = new ArrayList<>(Arrays.asList(AdsUnitIdFetcher.testDevices()));
        hashIds.add(0, "YOUR_TEST_DEVICE_ID");
        MobileAds.setRequestConfiguration( new RequestConfiguration.Builder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                .setTestDeviceIds(hashIds)
                .build());
        // The completion listener ignores the status, so nothing here waits for or reports the
        // result of initialization.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void loadInterstitial(Context context, InterstitialAdLoadCallback callback) {
        // Each load builds a fresh AdRequest; the loaded ad or the failure reaches the caller only
        // through the callback.
        InterstitialAd.load(context,AdsUnitIdFetcher.interstitialAdId(), buildAdRequest(), callback);
    }
}
