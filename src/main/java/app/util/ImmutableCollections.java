package app.util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import androidx.annotation.RecentlyNonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for creating unmodifiable collections of various sizes.
 */
public final class ImmutableCollections {
    @Deprecated
    @RecentlyNonNull
    public static <T> List<T> listOfOne(@RecentlyNonNull T item) {
        // The singleton list is fixed-size and unmodifiable.
        return Collections.singletonList(item);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOf(@RecentlyNonNull T... items) {
        // Sizes up to four take fixed paths; larger inputs fill one set in array order. Duplicates
        // collapse, so the set may hold fewer elements than items.
        switch (items.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(items[0]);
            case 2:
                // A capacity of 2 is under the 256 cutoff, so newSetWithCapacity returns an
                // ArraySet.
                Set pair = newSetWithCapacity(2, false);
                pair.add(items[0]);
                pair.add(items[1]);
                return Collections.unmodifiableSet(pair);
            case 3:
                return setOfThree(items[0], items[1], items[2]);
            case 4:
                Set set = newSetWithCapacity(4, false);
                set.add(items[0]);
                set.add(items[1]);
                set.add(items[2]);
                set.add(items[3]);
                return Collections.unmodifiableSet(set);
            default:
                Set itemSet = newSetWithCapacity(items.length, false);
                Collections.addAll(itemSet, items);
                return Collections.unmodifiableSet(itemSet);
        }
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> List<T> listOf(@RecentlyNonNull T... items) {
        // Zero or one item use the shared empty or singleton list; otherwise Arrays.asList views
        // the caller's array, so later writes to items show through.
        switch (items.length) {
            case 0:
                return emptyList();
            case 1:
                return listOfOne(items[0]);
            default:
                return Collections.unmodifiableList(Arrays.asList(items));
        }
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    private static <T> Set<T> newSetWithCapacity(int capacity, boolean usePerf) {
        // With usePerf false, as at every call here, sets up to 256 elements are ArraySet;
        // 300 elements give HashSet(300, 1.0f).
        float loadFactor = usePerf ? 0.75f : 1.0f;
        int maxSize = usePerf ? 128 : 256;
        if (capacity <= maxSize) {
            return new ArraySet(capacity);
        }
        return new HashSet(capacity, loadFactor);
    }

    /**
     * Creates an unmodifiable Map with the three given {@code key} and {@code value} pairs as entries.
     */
    @RecentlyNonNull
    public static <K, V> Map<K, V> mapOfThree(@RecentlyNonNull K key1, @RecentlyNonNull V value1, @RecentlyNonNull K key2, @RecentlyNonNull V value2, @RecentlyNonNull K key3, @RecentlyNonNull V value3) {
        // Later puts replace earlier ones, so equal keys leave fewer than three entries.
        Map map = newMapWithCapacity(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    private static <K, V> Map<K, V> newMapWithCapacity(int capacity, boolean usePerf) {
        // Up to 256 entries use ArrayMap; beyond that a HashMap with load factor 1.0.
        if (capacity <= 256) {
            return new ArrayMap(capacity);
        }
        return new HashMap(capacity, 1.0f);
    }

    @Deprecated
    @RecentlyNonNull
    public static <T> Set<T> setOfThree(@RecentlyNonNull T item1, @RecentlyNonNull T item2, @RecentlyNonNull T item3) {
        Set set = newSetWithCapacity(3, false);
        set.add(item1);
        set.add(item2);
        set.add(item3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Creates an unmodifiable Map containing the given {@code key} and {@code value} arrays as entries. The
     * length of the arrays must be the same.
     *
     */
    @RecentlyNonNull
    public static <K, V> Map<K, V> mapFromArrays(@RecentlyNonNull K[] keys, @RecentlyNonNull V[] values) {
        int keysLen = keys.length;
        int valuesLen = values.length;
        // Mismatched lengths throw before anything is built, e.g. 3 keys and 2 values.
        if (keysLen != valuesLen) {
            throw new IllegalArgumentException(new StringBuilder(66).append("Key and values array lengths not equal: ").append(keysLen).append(" != ").append(valuesLen).toString());
        }
        switch (keysLen) {
            case 0:
                return Collections.emptyMap();
            case 1:
                return Collections.singletonMap(keys[0], values[0]);
            default:
                // For equal keys the later value wins.
                Map mutableMap = newMapWithCapacity(keysLen, false);
                for (int i = 0; i < keys.length; i++) {
                    mutableMap.put(keys[i], values[i]);
                }
                return Collections.unmodifiableMap(mutableMap);
        }
    }
}
