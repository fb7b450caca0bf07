/*
 * Base activity that runs a banner, a native ad view and one cached interstitial for its
 * subclasses. setContentView finds the two views by id and calls refreshAds, which loads or hides
 * them. An AdsStateEvent repeats the refresh while the activity is alive. The lifecycle overrides
 * pause and resume the banner, toggle the native shimmer, and destroy both views. Subclasses call
 * loadInterstitial early, then showInterstitial, and get the outcome through FullScreenAdCallback.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import app.media.AdsHelper;

import events.AdsStateEvent;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.widget.BannerAdContainer;
import com.calvoto.bestmp3audioeditor.widget.NativeAdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class AdActivity extends BaseToolbarActivity {

    /**
     * Null when the layout has no R.id.banner view; every use checks for null.
     */
    private BannerAdContainer banner;
    private NativeAdView nativeAdView;
    /**
     * At most one loaded interstitial. The load callback sets it, and any showInterstitial call
     * clears it.
     */
    private InterstitialAd interstitialAd;

    private void refreshAds() {
        if (interstitialAd != null && !isAdEnabled()) {
            interstitialAd = null;
        }

        if (banner != null) {
            // The banner is loaded only while a network is connected or connecting; otherwise it
            // is removed from layout.
            if (isNetworkAvailable() && isAdEnabled()) {
                banner.setVisibility(View.VISIBLE);
                banner.loadAd(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AdActivity.this.showBanner(banner);
                    }
                });
            } else {
                banner.setVisibility(View.GONE);
            }
        }

        if (nativeAdView != null) {
            if (isAdEnabled()) {
                nativeAdView.refresh();
            } else {
                nativeAdView.destroy();
                nativeAdView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.banner != null) {
            this.banner.destroy();


        }

        if (this.nativeAdView != null) {
            this.nativeAdView.destroy();
        }

    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
    }

    /**
     * Ignored once the activity is finishing or destroyed, so views being torn down are not
     * reloaded.
     */
    public void onEvent(AdsStateEvent event) {
        if (!isFinishing() && !isDestroyed()) {
            refreshAds();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (this.banner != null) {
            this.banner.pause();
        }
        if (this.nativeAdView != null) {
            this.nativeAdView.hideShimmer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.banner != null) {
            this.banner.resume();
        }
        if (this.nativeAdView != null) {
            this.nativeAdView.showShimmer();
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        // Lookups run after super so the inflated views exist. Only this layout-id overload finds
        // the ad views.
        super.setContentView(layoutResID);

        this.banner = findViewById(R.id.banner);
        this.nativeAdView = findViewById(R.id.native_view);
        refreshAds();
    }

    /**
     * Returns true only when the ad was shown; the caller should then continue from adCallback.
     * Either result clears the cached ad, as an interstitial shows once, so the next
     * loadInterstitial loads a fresh one.
     */
    protected boolean showInterstitial(final FullScreenAdCallback adCallback) {
        if (isAdEnabled() && interstitialAd != null) {
            // The callback is attached before show so the shown, dismissed and failed events reach
            // it.
            interstitialAd.setFullScreenContentCallback(adCallback);
            interstitialAd.show(this);
            interstitialAd = null;
            return true;
        } else {
            interstitialAd = null;
        }
        return false;
    }

    protected void showBanner(BannerAdContainer banner) {
        this.banner.setVisibility(View.VISIBLE);
    }

    protected boolean isInterstitialReady() {
        return isAdEnabled() && interstitialAd != null;
    }

    protected void loadInterstitial() {
        if (isAdEnabled()) {
            // No new request is made while an ad is already cached.
            if (this.interstitialAd == null) {
                AdsHelper.loadInterstitial(this, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Leaving the slot empty lets a later loadInterstitial request again.
                        AdActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        AdActivity.this.interstitialAd = interstitialAd;
                    }
                });
            }
        }
    }

    private boolean isAdEnabled() {
        return true;
    }

    public boolean isNetworkAvailable() {
        // With no ConnectivityManager this reports available. Otherwise it returns true only when
        // an active network is connected or connecting, and false when there is no active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo == null || !netInfo.isConnectedOrConnecting() ? false : true;
    }


    /**
     * Turns the SDK callbacks into onFinished(code) and onShown. Dismissal and dismiss() pass -1,
     * and a show failure passes the AdError code. Subclasses must override onFinished, since the
     * base version throws.
     */
    public static class FullScreenAdCallback extends FullScreenContentCallback {
        @Override
        public void onAdImpression() {
        }

        @Override
        public final void onAdDismissedFullScreenContent() {
            onFinished(-1);
        }

        @Override
        public final void onAdFailedToShowFullScreenContent(AdError adError) {
            onFinished(adError.getCode());
        }

        @Override
        public final void onAdShowedFullScreenContent() {
            onShown();
        }

        public void onFinished(final int code) {
            throw null;
        }

        public void onShown() {
        }

        /**
         * Lets a caller report completion with code -1, the same as a dismissed ad.
         */
        public final void dismiss() {
            onFinished(-1);
        }
    }
}
