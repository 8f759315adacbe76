package com.apptimize;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The tracker cache under the names {@link ActivityTracker} uses: each key's tracker and its scope list.
 */
class TrackerCache<K> extends ObjectCache<K> {
    TrackerCache(boolean weak) {
        super(weak);
    }

    ViewTreeRoot getTracker(K key) {
        return get(key);
    }

    void putTracker(K key, ViewTreeRoot tracker) {
        put(key, tracker);
    }

    List<AttributeMap> getListeners(K key) {
        return getList(key);
    }

    void putListeners(K key, List<AttributeMap> listeners) {
        putList(key, listeners);
    }

    Collection<ViewTreeRoot> getTrackers() {
        return values();
    }

    Set<K> getKeys() {
        return keys();
    }
}
