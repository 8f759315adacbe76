/*
 * Caches, per key, one CacheEntry that carries both a ViewTreeRoot and a list of AttributeMap
 * objects, each read and written through its own get/put pair. Every public method is synchronized
 * on the cache instance. Writing one slot of an existing key leaves the other slot of that entry
 * as it was.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ObjectCache<K>
{
    private final Map<K, CacheEntry> entries;

    public ObjectCache(boolean weak)
    {
        // With a WeakHashMap an entry can disappear once its key is no longer strongly reachable;
        // strict mode always gives a HashMap instead.
        if (weak && !CacheFlags.strictMode)
            entries = new WeakHashMap<K, CacheEntry>();
        else
            entries = new HashMap<K, CacheEntry>();
    }

    public synchronized ViewTreeRoot get(K key)
    {
        CacheEntry entry = entries.get(key);
        if (entry != null)
        {
            // Null is returned both for an unknown key and for an entry that has only a list.
            return entry.getValue();
        }
        return null;
    }

    // keeps the key's list: a key has a tracker and a list
    public synchronized void put(K key, ViewTreeRoot value)
    {
        CacheEntry entry = entries.get(key);
        if (entry != null)
            entry.setValue(value);
        else
            entries.put(key, CacheEntry.of(value));
    }

    public synchronized List<AttributeMap> getList(K key)
    {
        CacheEntry entry = entries.get(key);
        if (entry != null)
        {
            return entry.getList();
        }
        return null;
    }

    public synchronized void putList(K key, List<AttributeMap> value)
    {
        // A new key gets a fresh entry from CacheEntry.of.
        CacheEntry entry = entries.get(key);
        if (entry != null)
            entry.setList(value);
        else
            entries.put(key, CacheEntry.of(value));
    }

    public synchronized void remove(K key)
    {
        entries.remove(key);
    }

    public synchronized Collection<ViewTreeRoot> values()
    {
        boolean strict = CacheFlags.strictMode;
        Collection<ViewTreeRoot> values = new ArrayList<ViewTreeRoot>();
        for (CacheEntry entry : entries.values())
        {
            if (entry.getValue() != null)
            {
                values.add(entry.getValue());
            }
            if (strict)
            {
                CacheStats.count++;
                break;
            }
        }
        return values;
    }

    public synchronized Set<K> keys()
    {
        // This is the map's live key view, so removals through it change the cache.
        return entries.keySet();
    }
}
