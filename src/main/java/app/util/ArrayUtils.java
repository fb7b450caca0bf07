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
        // A null array counts as empty and yields false.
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

        // The result keeps the first array's runtime component type; later arrays follow at a
        // running offset, e.g. lengths 2 and 3 give five slots with the second array starting at
        // index 2.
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
}
