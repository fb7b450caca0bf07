// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which this build cannot take from Maven Central.
// No ad is ever served: every load reports "no fill" through its callback.
package com.google.android.gms.ads;

/** Ad events; every method does nothing unless overridden. */
public abstract class AdListener {

    /**
     * The real class also has open, close, click and impression events.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
