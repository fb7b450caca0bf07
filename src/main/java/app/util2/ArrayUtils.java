package app.util2;

import java.lang.reflect.Array;

/**
 * Static helpers for appending to arrays that may have spare capacity; callers keep the used count
 * themselves and must keep the returned array.
 */
final class ArrayUtils {

    /**
     * Copies into a larger array of the same component type only when the slot at elementCount
     * does not exist; otherwise it writes in place.
     */
    public static <T> T[] append(T[] a, int elementCount, T element) {
        T[] tmp;

        if (elementCount + 1 > a.length) {
            tmp = (T[])Array.newInstance(a.getClass().getComponentType(), growSize(elementCount));
            System.arraycopy(a, 0, tmp, 0, elementCount);
            a = tmp;
        }

        a[elementCount] = element;
        return a;
    }

    /**
     * Same growth rule as append, for int arrays: count 3 grows to 8, count 10 grows to 20.
     */
    public static int[] appendInt(int[] cur, int count, int val) {
        if (count + 1 > cur.length) {
            int[] ret = new int[growSize(count)];
            System.arraycopy(cur, 0, ret, 0, count);
            cur = ret;
        }
        cur[count] = val;
        return cur;
    }

    /**
     * Always at least currentSize + 1: sizes up to 4 become 8, larger ones double.
     */
    public static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
