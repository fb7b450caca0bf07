/*
 * Frame that loads a native ad and shows it in a template view, with a shimmer placeholder while
 * loading. The constructor inflates the layout and fetches the ad unit id. refresh then either
 * hides the frame when no network is seen, or shows and starts the shimmer and starts a load. On
 * success the loaded ad replaces the previous template inside the native container and the shimmer
 * stops; on failure the whole frame is hidden. The templateView field is shared by the load
 * callback and destroy, and both release the ad it holds.
 */
package com.calvoto.bestmp3audioeditor.widget;

import resources.ThemeConfig;

import app.media.AdsHelper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.ffmpeg.nativehelper.AdsUnitIdFetcher;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

import androidx.core.content.ContextCompat;

/**
 * The type Native ad.
 */
public class NativeAdView extends FrameLayout {

    /**
     * Fetched once in initView; each refresh reuses it.
     */
    private String adUnitId;
    /**
     * Template holding the currently shown ad, or null before the first load and after destroy.
     */
    private TemplateView templateView;
    private ShimmerFrameLayout shimmerView;


    /**
     * Instantiates a new Native ad.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Is network available boolean.
     *
     * @return the boolean
     */
    private boolean isNetworkAvailable() {
        // With no connectivity service the network is assumed available, so a load is still tried.
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return true;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when active network info exists and reports connected or connecting.
        return !(info == null || !info.isConnectedOrConnecting());
    }

    private void initView() {
        adUnitId = AdsUnitIdFetcher.nativeAdId();
        LayoutInflater.from(getContext()).inflate(R.layout.native_ad_view, this);
        shimmerView = findViewById(R.id.shimmer_view_container);
        // Kept invisible until refresh, so hideShimmer and showShimmer do nothing before then.
        shimmerView.setVisibility(INVISIBLE);
    }

    private void loadNativeAd() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build();
        AdLoader adLoader = new AdLoader.Builder(getContext(), adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Release the previously shown native ad before showing the new one.
                        if (templateView != null) {
                            templateView.destroyNativeAd();
                        }

                        ThemeConfig theme = new ThemeConfig.ThemeConfigBuilder()
                                .setIconDrawable(new ColorDrawable(0xFFFFFFFF))
                                .setSelectedDrawable(
                                        new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorAccent)))
                                .build();
                        FrameLayout frameLayout = findViewById(R.id.native_container);
                        // Inflated without a parent; it becomes a child of the native container
                        // only after its styles and ad are set.
                        TemplateView templateView = (TemplateView) LayoutInflater
                                .from(getContext())
                                .inflate(R.layout.small_template_native_view, null);
                        templateView.setStyles(theme);
                        templateView.setNativeAd(nativeAd);
                        // The field is set through the outer instance because the local variable
                        // shadows it.
                        NativeAdView.this.templateView = templateView;
                        shimmerView.setVisibility(INVISIBLE);
                        shimmerView.stopShimmer();
                        // Removing all views first keeps at most one template inside the
                        // container.
                        frameLayout.removeAllViews();
                        frameLayout.addView(templateView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Failure hides the whole frame; a later refresh makes it visible again.
                        setVisibility(GONE);
                        shimmerView.setVisibility(INVISIBLE);
                        shimmerView.stopShimmer();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        adLoader.loadAd(AdsHelper.buildAdRequest());
    }

    /**
     * Refresh.
     */
    public void refresh() {
        if (isNetworkAvailable()) {
            shimmerView.setVisibility(VISIBLE);
            shimmerView.startShimmer();
            setVisibility(VISIBLE);
            loadNativeAd();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Hide shimmer.
     */
    public void hideShimmer() {
        // Acts only while the shimmer is visible, so calling it after a finished load has no
        // effect.
        if (shimmerView.getVisibility() == VISIBLE && shimmerView.isShimmerStarted()) {
            shimmerView.stopShimmer();
        }
    }


    /**
     * Show shimmer.
     */
    public void showShimmer() {
        if (shimmerView.getVisibility() == VISIBLE && !shimmerView.isShimmerStarted()) {
            shimmerView.startShimmer();
        }
    }

    /**
     * Destroy.
     */
    public void destroy() {
        // Setting the field to null keeps a second destroy or a later load callback from
        // destroying the same ad again.
        if (templateView != null) {
            templateView.destroyNativeAd();
            templateView = null;
        }
        if (shimmerView.getVisibility() == VISIBLE) {
            if (shimmerView.isShimmerStarted()) {
                shimmerView.stopShimmer();
            }
        }
    }


    /**
     * Instantiates a new Native ad.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
