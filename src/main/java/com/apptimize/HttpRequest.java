package com.apptimize;

/**
 * Which metadata the pre-apply handlers see: freshly fetched, or read back from the cache.
 */
enum HttpRequest {
    FRESH,
    CACHED
}
