// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which this build cannot take from Maven Central.
// No ad is ever served: every load reports "no fill" through its callback.
package com.google.android.gms.ads;

/** An error with a code and a message. */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
