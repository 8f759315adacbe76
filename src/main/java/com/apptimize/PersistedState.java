package com.apptimize;

/**
 * A state object that an {@link AppSettingsCache} keeps in storage: it loads its state, schedules a save and
 * announces its version to the app's other processes once a save is written.
 */
interface PersistedState {
    /** The checksum of the current state, which processes compare to stay in step. */
    long checksum();

    /** Loads the stored state. */
    void start();

    /** Schedules a save of the state. */
    void scheduleSave();

    /** Announces the state's version to the other processes. */
    void announceVersion();

    /** The save is written: the new version is announced. */
    default void markSaved() {
        announceVersion();
    }
}
