package com.apptimize;

/**
 * Saves a store's variables when its scheduled save comes due.
 */
class SaveVariablesTask extends SdkTask {
    final PersistedVariableStore store;

    SaveVariablesTask(PersistedVariableStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.saveVariables();
    }
}
