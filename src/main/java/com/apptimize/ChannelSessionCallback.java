/*
 * Reacts to the editor channel's link. On connect it sends the variables, then their names, then
 * starts the session lifecycle. On failure it stops the lifecycle and tells the delegate, if there
 * is one. Each incoming message goes to the channel together with its SDK config.
 */
package com.apptimize;

import org.json.JSONObject;

/** What the editor channel's link tells it, as EventManager's LinkSessionCallback does for EventManager. */
class ChannelSessionCallback implements SessionListener {
    final EditorChannel owner;

    ChannelSessionCallback(EditorChannel owner, EmptyHolder marker) {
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
