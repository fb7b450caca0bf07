// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which this build cannot take from Maven Central.
// No ad is ever served: every load reports "no fill" through its callback.
package com.google.android.gms.ads;

import java.util.List;

/** Settings applied to every request: content rating cap and test devices. */
public class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_T = "T";

    private RequestConfiguration() {
    }

    public static class Builder {

        /**
         * Both setters drop their value, so the built configuration carries no settings.
         */
        public Builder setMaxAdContentRating(String rating) {
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
