package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class UzEventForwarder extends EventForwarderBase implements EditSession {
    public UzEventForwarder(UzEventRouter owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void onEntryAdded(String key, String value) {
        UzEventRouter.access$600(owner, entry, key, value);
    }

    @Override
    public void onEntryRemoved(String key) {
        UzEventRouter.access$700(owner, entry, key);
    }

    @Override
    public void onItemsAdded(List<BuildFlags> items) {
        UzEventRouter.access$900(owner, entry, items);
    }

    @Override
    public void onJsonItemsAdded(List<JSONObject> items) {
        UzEventRouter.access$1000(owner, entry, items);
    }

    final UzEventRouter owner;
}
