// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which this build cannot take from Maven Central.
// No ad is ever served: every load reports "no fill" through its callback.
package com.google.android.gms.ads;

/** An error; the app reads its code. */
public class AdError {

    private final int code;

    /**
     * The message is dropped, though the real class returns it from getMessage.
     */
    public AdError(int code, String message) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
