/*
 * Access-ordered map that evicts its least recently used entry once its size passes
 * ResultCache.maxEntries.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class LruCache extends LinkedHashMap<Long, CachedResult> {
    final ResultCache outer;

    LruCache(ResultCache outer) {
        super(50, 0.5F, true);
        this.outer = outer;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, CachedResult> eldest) {
        // A pinned eldest entry blocks eviction, so the map can grow past the limit.
        return this.size() > ResultCache.maxEntries && eldest.getValue().pinned == 0;
    }
}
