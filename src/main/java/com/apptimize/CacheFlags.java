package com.apptimize;

/**
 * Build switch of {@link ObjectCache}, off in this build.
 */
class CacheFlags {
    static boolean strictMode;
}
