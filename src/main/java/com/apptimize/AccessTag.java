package com.apptimize;

/**
 * Marker parameter of the constructor through which {@link Flags} creates its {@link UriLoadTracker}.
 */
final class AccessTag {
    private AccessTag() {
    }
}
