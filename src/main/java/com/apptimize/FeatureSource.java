package com.apptimize;

/**
 * What the dashboard link asks to load the app's metadata again (the dashboard's reload command).
 */
public interface FeatureSource {
    void reload();
}
