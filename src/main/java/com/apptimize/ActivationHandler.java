package com.apptimize;

/**
 * Told by {@link SnapshotManager} of the settings that the targeted experiments which apply to the user hand on,
 * each time the metadata is processed.
 */
interface ActivationHandler {
    void handle(ConfigValues settings);
}
