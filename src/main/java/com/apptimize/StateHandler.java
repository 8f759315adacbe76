package com.apptimize;

/** Stores the last state version a state manager applied. */
class StateHandler implements SettingListener<Long> {
    final StateManager manager;

    StateHandler(StateManager manager) {
        this.manager = manager;
    }

    @Override
    public String getCacheKey() {
        return StateHandler.class.getSimpleName();
    }

    @Override
    public boolean shouldRemove() {
        return false;
    }

    @Override
    public Long getValue() {
        return manager.getVersion();
    }

    @Override
    public void setValue(Long value) {
        synchronized (manager) {
            manager.lastVersion = value == null ? -1 : value;
        }
    }
}
