package com.apptimize;

import org.json.JSONObject;

/** What xz's link tells it (the twin of EventManager's LinkSessionCallback). */
class lq implements SessionListener {
    final xz owner;

    lq(xz owner, EmptyHolder marker) {
        this.owner = owner;
    }

    @Override
    public void onConnected() {
        owner.sendVariables();
        owner.sendVariableNames();
        SessionLifecycle.start(owner.dispatcher);
    }

    @Override
    public void onFailed() {
        owner.setConnected(true);
        SessionLifecycle.stop();
        if (owner.delegate != null) {
            owner.delegate.handleFailure();
        }
    }

    @Override
    public void onMessage(JSONObject data) {
        owner.handleMessage(data, owner.sdkConfig);
    }
}
