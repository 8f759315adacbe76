package com.apptimize;

/**
 * An entry of an LruCache: while pinned is not 0 the entry is in use and is not evicted.
 */
class CachedResult {
    int pinned;
}
