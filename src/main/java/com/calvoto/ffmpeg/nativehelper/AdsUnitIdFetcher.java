/*
 * Exposes identifiers from native code; loadLibrary, which loads the adui library, must run before
 * any native method here is called.
 */
package com.calvoto.ffmpeg.nativehelper;

public class AdsUnitIdFetcher {

    public static native String admobAppId();

    public static native String interstitialAdId();

    public static native String bannerAdId();

    public static native String nativeAdId();

    public static native String inAppSKU();

    public static native String[] testDevices();


    public static synchronized void loadLibrary() {
        NLibraryLoader.getInstance().loadLibrary("adui");
    }
}
