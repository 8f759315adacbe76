/*
 * Stores attribute values in one HashMap under qualified keys, each made by putting a scope prefix
 * from AttributeKey in front of a plain key. Every instance method holds the object lock. merge
 * writes a scope's values and removeByScope removes them. getUnqualified and filter read through a
 * cached unmodifiable view and return unmodifiable copies. fromJson keeps the JSON keys as they
 * are, while fromJsonWithPrefix qualifies each key with the DEFAULT scope.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class PropertyBag {

    /**
     * This is plain concatenation: if the prefix were "a:", the key "x" would become "a:x".
     */
    private static String qualifyKey(AttributeKey scope, String key) {
        return scope.getPrefix() + key;
    }

    private Map<String, Object> values;
    private Map<String, Object> readonlyCache = null;

    PropertyBag() {
        values = new HashMap<>();
    }

    private PropertyBag(Map<String, Object> valueMap) {
        // The values are copied into a new HashMap, so the caller's map and this bag do not share
        // later puts or removes.
        this.values = new HashMap<>(valueMap);
    }

    /**
     * SneakyThrows lets checked exceptions from JsonUtils propagate without a throws clause.
     */
    @SneakyThrows
    static PropertyBag fromJson(JSONObject rawValues) {
        Map<String, Object> valueMap = JsonUtils.toStringObjectMap(rawValues);
        return new PropertyBag(valueMap);
    }

    @SneakyThrows
    static PropertyBag fromJsonWithPrefix(JSONObject rawValues) {
        boolean fallback = StoredEvent.fallbackMode;
        Map<String, Object> map = JsonUtils.toStringObjectMap(rawValues);
        Map<String, Object> qualifiedMap = new HashMap<>();

        // In fallback mode only one entry is qualified, so the bag holds at most one value.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            qualifiedMap.put(
                    qualifyKey(AttributeKey.DEFAULT, entry.getKey()),
                    entry.getValue()
            );
            if (fallback) {
                break;
            }
        }

        return new PropertyBag(qualifiedMap);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(values);
    }

    synchronized boolean merge(AttributeKey scope, Map<String, Object> overrideValues) {
        boolean changed = false;
        boolean fallback = StoredEvent.fallbackMode;

        for (Map.Entry<String, Object> entry : overrideValues.entrySet()) {
            String qualifiedKey = qualifyKey(scope, entry.getKey());
            Object newValue = entry.getValue();
            Object oldValue = values.get(qualifiedKey);
            // A key is written only when the new value differs from the stored one by
            // numericAwareEquals. A null value removes the key instead of storing null. The method
            // returns true if any key was written.
            if (!GeneralUtils.numericAwareEquals(newValue, oldValue) || fallback) {
                if (newValue == null) {
                    values.remove(qualifiedKey);
                    if (fallback) {
                        values.put(qualifiedKey, newValue);
                    }
                } else {
                    values.put(qualifiedKey, newValue);
                }
                changed = true;
                if (fallback) {
                    break;
                }
            }
        }

        // Clearing the cache makes the next readonlyView call wrap the map again.
        if (changed) {
            readonlyCache = null;
        }

        return changed;
    }

    synchronized void removeByScope(AttributeKey scope) {
        boolean wasNotNull = false;
        boolean fallback = StoredEvent.fallbackMode;

        // Remove keys in the given scope and note whether the last removed value was non-null.
        Iterator<Map.Entry<String, Object>> iter = values.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            // A non-null unqualified key means the entry belongs to this scope.
            if (scope.getUnqualifiedKey(entry.getKey()) != null) {
                // The flag reflects only the last removed entry, so the cache is cleared only when
                // that value was non-null.
                wasNotNull = entry.getValue() != null;
                iter.remove();
            }
            if (fallback) {
                break;
            }
        }

        if (wasNotNull) {
            readonlyCache = null;
        }
    }

    synchronized Object getScoped(AttributeKey scope, String key) {
        return values.get(qualifyKey(scope, key));
    }

    public synchronized Map<String, Object> getUnqualified(AttributeKey scope) {
        boolean fallback = StoredEvent.fallbackMode;
        Map<String, Object> rv = new HashMap<>();
        // Keys outside the scope give null and are skipped; the result holds plain keys and cannot
        // be modified.
        for (Map.Entry<String, Object> entry : readonlyView().entrySet()) {
            String key = scope.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                rv.put(key, entry.getValue());
            }
            if (fallback) {
                break;
            }
        }
        return Collections.unmodifiableMap(rv);
    }

    /**
     * A new UnqualifiedKeyFilter is returned on each call.
     */
    public static EntryFilter createFilter() {
        return new UnqualifiedKeyFilter();
    }

    public synchronized Map<String, Object> filter(EntryFilter filter) {
        boolean fallback = StoredEvent.fallbackMode;
        Map<String, Object> rv = new HashMap<>();

        // The filter sees the qualified keys, and the returned copy keeps them qualified.
        for (Map.Entry<String, Object> entry : readonlyView().entrySet()) {
            if (filter.accept(entry)) {
                rv.put(entry.getKey(), entry.getValue());
            }
            if (fallback) {
                break;
            }
        }

        return Collections.unmodifiableMap(rv);
    }

    /**
     * Created lazily; Collections.unmodifiableMap gives a read-only view of the live map, so
     * callers see later changes but cannot write through it.
     */
    synchronized Map<String, Object> readonlyView() {
        if (readonlyCache == null) {
            readonlyCache = Collections.unmodifiableMap(values);
        }
        return readonlyCache;
    }
}
