package com.apptimize;

/**
 * Replays a call on the hub's own process: the named replicated object runs the named method.
 */
class ReplayCallTask extends SdkTask {
    final MessengerHub hub;
    final Object[] args;
    final String name;
    final String method;

    ReplayCallTask(MessengerHub hub, Object[] args, String name, String method) {
        this.hub = hub;
        this.args = args;
        this.name = name;
        this.method = method;
    }

    @Override
    public void run() {
        Action action = hub.dispatcher.getAction(name);
        if (action != null) {
            action.replayCall(method, args);
        }
    }
}
