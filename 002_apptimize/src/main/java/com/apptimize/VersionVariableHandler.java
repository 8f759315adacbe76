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
        return store.getVersion();
    }

    @Override
    public void setValue(Long value) {
        synchronized (store) {
            store.version = value == null ? -1 : value;
        }
    }
}
