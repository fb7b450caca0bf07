/*
 * Holds one deprecated method that never writes a preference and throws IllegalStateException on
 * every call, whatever its arguments are, null included.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RecentlyNonNull;

public class WorldReadablePrefs {
    /**
     * Always rejects the request.
     *
     * @throws IllegalStateException always
     */
    @Deprecated
    public static void rejectWorldReadable(@RecentlyNonNull Context context, @RecentlyNonNull SharedPreferences.Editor editor, @RecentlyNonNull String key) {
        throw new IllegalStateException("world-readable shared preferences should only be used by apk");
    }
}
