package app.util;

import android.util.Base64;

import androidx.annotation.RecentlyNonNull;

public final class Base64Utils {
    /**
     * Returns the URL-safe base64 encoding of the given byte[], without padding or line wraps.
     *
     * @param input the byte[] to encode
     * @return the encoded string, or {@code null} if input is {@code null}
     */
    @RecentlyNonNull
    public static String encodeUrlSafe(@RecentlyNonNull byte[] input) {
        if (input == null) {
            return null;
        }
        // The URL-safe alphabet uses '-' and '_'; without padding, 2 input bytes give 3 characters
        // instead of 4.
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns the default base64 encoding of the given byte[].
     *
     * @param input the byte[] to encode
     * @return the encoded string, or {@code null} if input is {@code null}
     */
    @RecentlyNonNull
    public static String encodeBase64(@RecentlyNonNull byte[] input) {
        if (input == null) {
            return null;
        }
        // DEFAULT pads with '=' and inserts newlines, so the output may end with a line break.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }
}
