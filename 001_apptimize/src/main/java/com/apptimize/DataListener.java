package com.apptimize;

/**
 * A listener registered with {@link ExperimentManager3#addDataListener}.
 */
interface DataListener {
    /** The engine has processed new experiment data. */
    void onDataChanged();
}
