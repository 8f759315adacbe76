package com.apptimize;

/**
 * Marker parameter of a constructor that nested classes may call.
 */
final class SyntheticAccessMarker {
    private SyntheticAccessMarker() {
    }
}
