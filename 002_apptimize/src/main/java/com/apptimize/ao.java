package com.apptimize;

/** Sends xz's variable names again when the store's data changes (the twin of EventManager's StoreListener). */
class ao implements DataListener {
    final xz owner;

    ao(xz owner, EmptyHolder marker) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        owner.sendVariableNames();
    }
}
