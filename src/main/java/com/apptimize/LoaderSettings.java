package com.apptimize;

/**
 * The resource loader's settings as {@link UriLoadTracker} reads them: whether it loads at all (otherwise it is
 * offline) and whether it may cache a body that is not in the cache yet.
 */
final class LoaderSettings {
    private final boolean enabled;
    private final boolean caching;

    LoaderSettings(boolean enabled, boolean caching) {
        this.enabled = enabled;
        this.caching = caching;
    }

    boolean isEnabled() {
        return enabled;
    }

    boolean allowsCaching() {
        return caching;
    }
}
