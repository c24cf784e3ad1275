package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class e {
    /**
     * Builds an unmodifiable two-entry map; if both keys are equal the second value wins and the
     * map holds one entry.
     */
    public static <K, V> Map<K, V> a(K k, V v, K k2, V v2) {
        Map map = b(2, false);
        map.put(k, v);
        map.put(k2, v2);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> a(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map map = b(6, false);
        map.put(k, v);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }

    private static <T> Set<T> a(int i, boolean z) {
        // Up to 256 entries use the compact array-backed set; larger sizes use a HashSet with load
        // factor 1.0 so the requested size fits without a rehash.
        return i <= 256 ? new a_2<>(i) : new HashSet<>(i, 1.0f);
    }

    public static <T> Set<T> a(T t, T t2, T t3) {
        Set set = a(3, false);
        set.add(t);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Sizes 0 and 1 return the shared JDK empty and singleton sets; larger inputs are copied into
     * a new set, so duplicates collapse and the result may be smaller than the array.
     */
    public static <T> Set<T> a(T... items) {
        int length = items.length;
        switch (length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(items[0]);
            case 2:
                T t = items[0];
                T t2 = items[1];
                Set set = a(2, false);
                set.add(t);
                set.add(t2);
                return Collections.unmodifiableSet(set);
            case 3:
                return a(items[0], items[1], items[2]);
            case 4:
                T t3 = items[0];
                T t4 = items[1];
                T t5 = items[2];
                T t6 = items[3];
                Set set2 = a(4, false);
                set2.add(t3);
                set2.add(t4);
                set2.add(t5);
                set2.add(t6);
                return Collections.unmodifiableSet(set2);
            default:
                // Capacity is the array length, so the backing choice follows the same 256 cutoff.
                Set set3 = a(length, false);
                Collections.addAll(set3, items);
                return Collections.unmodifiableSet(set3);
        }
    }

    private static <K, V> Map<K, V> b(int i, boolean z) {
        // Same size cutoff as the set factory: up to 256 entries use ArrayMap, more use a HashMap
        // with load factor 1.0.
        return i <= 256 ? new ArrayMap<>(i) : new HashMap<>(i, 1.0f);
    }
}
