package com.apptimize;

/**
 * Tells the dashboard the attribute names again when the experiment store has new data.
 */
class StoreListener implements DataListener {
    final EventManager owner;

    StoreListener(EventManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        owner.sendVariableNames();
    }
}
