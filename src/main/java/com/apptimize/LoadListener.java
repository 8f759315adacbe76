package com.apptimize;

/** Told by a {@link LoadTask} whether its key was loaded. */
interface LoadListener {
    void onLoaded(String key);

    void onFailed(String key);
}
