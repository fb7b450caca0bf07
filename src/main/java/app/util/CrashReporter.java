package app.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import androidx.core.util.Preconditions;

public final class CrashReporter {

    /**
     * Passes the context and throwable to {@link Preconditions#checkNotNull}; any exception thrown there is logged.
     *
     * @param context   the Context
     * @param throwable the Throwable
     * @return always {@code false}
     */
    public static boolean addToDropBox(@RecentlyNonNull Context context,
                                       @RecentlyNonNull Throwable throwable) {
        // Both calls share one try, so an exception from the first skips the second and is only
        // logged.
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(throwable);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
        // The result is false on both paths, so it tells callers nothing about success.
        return false;
    }
}
