// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which this build cannot take from Maven Central.
// No ad is ever served: every load reports "no fill" through its callback.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/** SDK set-up: takes the request configuration and reports initialization as done. */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * The configuration is ignored, though the SDK applies it to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener != null) {
            NoFill.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter map is always empty.
                    listener.onInitializationComplete(new InitializationStatus() {
                        @Override
                        public Map<String, Object> getAdapterStatusMap() {
                            return Collections.emptyMap();
                        }
                    });
                }
            });
        }
    }
}
