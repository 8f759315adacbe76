package com.apptimize;

/**
 * The source of the settings that the dashboard link is set up with.
 */
public interface SettingsSource {
}
