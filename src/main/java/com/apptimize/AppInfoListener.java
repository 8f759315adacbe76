package com.apptimize;

/**
 * Told by {@link AppInfo} when its sets change: the engine evaluates its experiments again.
 */
class AppInfoListener {
    final ExperimentEngine owner;

    AppInfoListener(ExperimentEngine owner) {
        this.owner = owner;
    }

    void onChanged() {
        owner.reapplyStoredMetadata();
    }
}
