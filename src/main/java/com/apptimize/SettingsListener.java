package com.apptimize;

/**
 * Told of the settings of each targeted experiment that applies (see {@link GatedEventForwarder}).
 */
interface SettingsListener {
    void onSettings(ConfigValues settings);
}
