// Stand-in for the Google native-ads template view (com.google.android.ads.nativetemplates.TemplateView), which this
// build cannot take from Maven Central. No native ad is ever loaded here, so it only keeps the ad it is given.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import resources.ThemeConfig;

/** A frame that shows one native ad in a template. */
public class TemplateView extends FrameLayout {

    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyles(ThemeConfig styles) {
    }

    /**
     * Only keeps the ad so that it can be destroyed later; the real view also fills its template
     * with the ad's assets.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
