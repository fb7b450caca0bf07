// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which this build cannot take from Maven Central.
// No ad is ever served: every load reports "no fill" through its callback.
package com.google.android.gms.ads;

/** An ad request; carries nothing. */
public class AdRequest {

    /** The error code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Only build is offered, though the SDK builder also takes other request settings.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
