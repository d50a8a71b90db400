/*
 * Lazy singleton over an LruCache of strings. FabricListActivity stores each series' data.js here,
 * and getFromMemoryCache returns null on a miss.
 */
package com.renmevia.shangcheng.utils;

import android.util.LruCache;

/**
 * Keeps fetched data files in memory, keyed by name.
 */
public class FileMemoryCache {

    private static FileMemoryCache instance;
    /**
     * LruCache's default sizeOf counts entries, so the limit is 32 items whatever their length,
     * and the least recently used entry is dropped first.
     */
    private final LruCache<String, String> cache = new LruCache<>(32);

    public static synchronized FileMemoryCache getInstance() {
        if (instance == null) {
            instance = new FileMemoryCache();
        }
        return instance;
    }

    public String getFromMemoryCache(String key) {
        return cache.get(key);
    }

    public void addToMemoryCache(String key, String value) {
        cache.put(key, value);
    }
}
