package com.apptimize;

/** xz's name for the metadata reload source (FeatureSource): p() reloads. */
interface jw extends FeatureSource {
    default void p() {
        reload();
    }
}
