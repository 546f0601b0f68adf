/*
 * Keeps key-value pairs in one process-wide HashMap, reached through a lazily created singleton
 * whose first getInstance call also creates the map. get returns null both for a missing key and
 * for a stored null.
 */
package com.soldario.util;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    private static MemoryCache instance;
    private static Map<String, Object> cache;

    private MemoryCache() {}

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
            cache = new HashMap<>();
        }
        return instance;
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public void clear() {
        cache.clear();
    }
}
