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
    public static <T> boolean contains(@RecentlyNonNull T[] entity, @RecentlyNonNull T entityContains) {
        // A null array counts as empty and yields false.
        int length = entity != null ? entity.length : 0;
        for (int i = 0; i < length; i++) {
            if (ObjectsCompat.equals(entity[i], entityContains)) {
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
        int i = 0;
        for (int i2 = 0; i2 < arrays.length; i2++) {
            i += arrays[i2].length;
        }

        // The result keeps the first array's runtime component type; later arrays follow at a
        // running offset, e.g. lengths 2 and 3 give five slots with the second array starting at
        // index 2.
        T[] tArr = Arrays.copyOf(arrays[0], i);
        int length = arrays[0].length;
        for (int i3 = 1; i3 < arrays.length; i3++) {
            T[] objArr2 = arrays[i3];
            int length2 = objArr2.length;
            System.arraycopy(objArr2, 0, tArr, length, length2);
            length += length2;
        }
        return tArr;
    }
}
