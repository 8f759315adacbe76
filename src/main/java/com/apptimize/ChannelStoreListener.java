package com.apptimize;

/** Sends the editor channel's variable names again when the store's data changes, as EventManager's StoreListener does. */
class ChannelStoreListener implements DataListener {
    final EditorChannel owner;

    ChannelStoreListener(EditorChannel owner, EmptyHolder marker) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        owner.sendVariableNames();
    }
}
