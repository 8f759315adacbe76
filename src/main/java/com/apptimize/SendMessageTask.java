package com.apptimize;

import android.os.Message;

/**
 * Relays a call to the app's other processes (not the hub's own).
 */
class SendMessageTask extends SdkTask {
    final MessengerHub hub;
    final Message msg;

    SendMessageTask(MessengerHub hub, Message msg) {
        this.hub = hub;
        this.msg = msg;
    }

    @Override
    public void run() {
        new MessengerBroadcastTask(hub, false, msg).run();
    }
}
