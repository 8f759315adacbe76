package com.apptimize;

/**
 * Build counter of {@link ObjectCache}.
 */
class CacheStats {
    static int count;
}
