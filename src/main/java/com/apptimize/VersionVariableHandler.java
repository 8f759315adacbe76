package com.apptimize;

/**
 * Stores the last state version an experiment store applied.
 */
class VersionVariableHandler implements StoredVariable<Long> {
    final ExperimentStore store;

    VersionVariableHandler(ExperimentStore store) {
        this.store = store;
    }

    @Override
    public String getName() {
        return VersionVariableHandler.class.getSimpleName();
    }

    @Override
    public boolean isRemoved() {
        return false;
    }

    @Override
    public Long getValue() {
        // read and written under the variable store's lock, never the experiment store's: ExperimentStore.update
        // holds its own lock while it flushes the variable store
        return store.version;
    }

    @Override
    public void setValue(Long value) {
        store.version = value == null ? -1 : value;
    }
}
