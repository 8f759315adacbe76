package com.apptimize;

/**
 * A listener registered with {@link ExperimentEngine#addDataListener}.
 */
interface DataListener {
    /** The engine has processed new experiment data. */
    void onDataChanged();
}
