/*
 * Divides a duration by 1000, truncating toward zero, but passes -1 through unchanged. For
 * example, 2500 gives 2 and 999 gives 0.
 */
package app.util;

public final class TimeUtils {
    public static int toSeconds(int duration) {
        if (duration == -1) {
            return -1;
        }
        return duration / 1000;
    }
}
