package com.apptimize;

/**
 * Holds the disk cache of downloaded resource bodies that the session installs when it starts
 * (ApptimizeSession.initializeSdk), so that the resource loads of visual changes share one cache.
 */
final class ResourceCacheHolder {
    static volatile UriStore store;

    private ResourceCacheHolder() {
    }

    static void install(UriStore uriStore) {
        store = uriStore;
    }
}
