/*
 * Static helpers for searching, concatenating and growing arrays. append and appendInt treat an
 * array as a buffer with a separate element count and grow it through growSize. They return the
 * array, which may be new, and the caller must keep it in place of the old one.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

import androidx.core.util.ObjectsCompat;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtils {
    /**
     * Returns whether the array holds an element equal to the given one.
     *
     * @return true if the array has a specific element, false otherwise.
     */
    public static <T> boolean contains(@RecentlyNonNull T[] array, @RecentlyNonNull T element) {
        // A null array counts as empty and gives false. A null element matches a null slot through
        // ObjectsCompat.equals.
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            if (ObjectsCompat.equals(array[i], element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates several T arrays.
     */
    @RecentlyNonNull
    public static <T> T[] concat(@RecentlyNonNull T[]... arrays) {
        if (arrays.length == 0) {
            return (T[]) Array.newInstance(arrays.getClass(), 0);
        }
        int totalLength = 0;
        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }

        // Copying the first array keeps its runtime component type, and the rest are then appended
        // in order. For example, lengths 2 and 3 give a 5-element result, with the second array
        // starting at offset 2.
        T[] result = Arrays.copyOf(arrays[0], totalLength);
        int offset = arrays[0].length;
        for (int i = 1; i < arrays.length; i++) {
            T[] array = arrays[i];
            int arrayLength = array.length;
            System.arraycopy(array, 0, result, offset, arrayLength);
            offset += arrayLength;
        }
        return result;
    }


    public static <T> T[] append(T[] a, int elementCount, T element) {
        T[] tmp;

        // Grows only when slot elementCount does not exist. Only the first elementCount elements
        // move to the new array, and the slots past them stay null.
        if (elementCount + 1 > a.length) {
            tmp = (T[])Array.newInstance(a.getClass().getComponentType(), growSize(elementCount));
            System.arraycopy(a, 0, tmp, 0, elementCount);
            a = tmp;
        }

        a[elementCount] = element;
        return a;
    }

    public static int[] appendInt(int[] cur, int count, int val) {
        // Same growth rule as append. For example, count 4 with length 4 becomes an 8-int array
        // holding the old four values plus val at index 4.
        if (count + 1 > cur.length) {
            int[] ret = new int[growSize(count)];
            System.arraycopy(cur, 0, ret, 0, count);
            cur = ret;
        }
        cur[count] = val;
        return cur;
    }

    /**
     * Small sizes jump to 8 and larger ones double, so 3 gives 8, 4 gives 8 and 5 gives 10.
     */
    public static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
