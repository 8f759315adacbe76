package com.apptimize;

/**
 * The owner of an LruCache of results by id. The cache keeps at most maxEntries entries (its initial capacity),
 * more only while the eldest entry is pinned.
 */
class ResultCache {
    static int maxEntries = 50;
}
