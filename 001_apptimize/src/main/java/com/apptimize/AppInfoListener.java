package com.apptimize;

/**
 * Told by {@link AppInfo} when its sets change: the engine evaluates its experiments again.
 */
class AppInfoListener {
    final ExperimentManager3 owner;

    AppInfoListener(ExperimentManager3 owner) {
        this.owner = owner;
    }

    void onChanged() {
        owner.flush();
    }
}
