package com.apptimize;

/**
 * Which metadata the pre-apply handlers see: freshly fetched, or read back from the cache.
 */
enum MetadataSource {
    FRESH,
    CACHED
}
