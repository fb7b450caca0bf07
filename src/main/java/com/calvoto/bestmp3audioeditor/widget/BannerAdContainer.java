package com.calvoto.bestmp3audioeditor.widget;

import app.media.AdsHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvoto.ffmpeg.nativehelper.AdsUnitIdFetcher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.calvoto.bestmp3audioeditor.R;

/**
 * The type Banner ad container.
 */
public class BannerAdContainer extends FrameLayout {

    private AdView adView;
    /**
     * 2 selects a fixed 320x50 banner; any other value, including the default 1, selects
     * SMART_BANNER.
     */
    private int adSizeType = 1;

    /**
     * Instantiates a new Banner ad container.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BannerAdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Load ad.
     *
     * @param listener the listener
     */
    public void loadAd(AdListener listener) {
        // AdView accepts its ad unit ID only once, so a second loadAd on the same container fails.
        adView.setAdUnitId(AdsUnitIdFetcher.bannerAdId());
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            adView.setAdListener(listener);
        }
        adView.loadAd(AdsHelper.buildAdRequest());
    }

    /**
     * Destroy.
     */
    public void destroy() {
        // The AdView is created in the constructor; these null checks only matter if construction
        // did not finish.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Resume.
     */
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Pause.
     */
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Instantiates a new Banner ad container.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public BannerAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the BannerAdContainer styleable is the size type attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerAdContainer, 0, 0);
        // index 0 holds the ad size type attribute
        if (a.hasValue(0)) {
            adSizeType = a.getInt(0, 1);
        }
        a.recycle();
        // Leaves the AdView as the only child.
        removeAllViews();
        // A mostly transparent fill shows behind the ad.
        setBackgroundColor(Color.parseColor("#08575757"));
        adView = new AdView(context);
        // Size must be set before loadAd runs.
        adView.setAdSize(adSizeType == 2 ? new AdSize(320, 50) : AdSize.SMART_BANNER);
        addView(adView);
    }
}
