/*
 * Singleton Clock that forwards each method to the matching platform call. Elapsed realtime comes
 * from SystemClock, and wall-clock milliseconds and nanoseconds come from System.
 */
package app.util;

import android.os.SystemClock;

import androidx.annotation.RecentlyNonNull;

public class DefaultClock implements Clock {
    private static final DefaultClock INSTANCE = new DefaultClock();

    @Override
    public final long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public final long nanoTime() {
        return System.nanoTime();
    }

    /**
     * The private constructor keeps INSTANCE as the only DefaultClock.
     */
    private DefaultClock() { }

    /**
     * Return the singleton instance of default clock.
     */
    @RecentlyNonNull
    public static Clock getInstance() {
        return INSTANCE;
    }
}
