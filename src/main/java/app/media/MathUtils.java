package app.media;

/**
 * The MathUtils class
 *
 * A collection of utility functions for dealing with math input values
 */

public final class MathUtils {

    /***CLAMPING VALUES***/

    /*
     * Clamps a value between a range
     * @param value the value that needs to be clamped
     * @param min the minimum value to clamp to
     * @param max the maximum value to clamp to
     * @return the clamped value, which is value if it is between min and max
     * or min or max if out of bounds
     */
    public static long clampLong(long value, long min, long max) {
        // min is tested first, so if min exceeds max, values below min return min and all others
        // return max.
        return (value < min) ? min : (value > max) ? max : value;
    }

    /*
     * Clamps a value between a range
     * @param value the value that needs to be clamped
     * @param min the minimum value to clamp to
     * @param max the maximum value to clamp to
     * @return the clamped value, which is value if it is between min and max
     * or min or max if out of bounds
     */
    public static int clampInt(int value, int min, int max) {
        // Same order as clampLong: when min exceeds max, the result is min or max, never value.
        return (value < min) ? min : (value > max) ? max : value;
    }

}
