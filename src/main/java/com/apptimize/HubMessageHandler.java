package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The hub's side of the service: handles what the app's processes send to it.
 * Codes: 1 a call to mirror, 2 register, 3 a call to mirror at once, 4 claim active, 5 release active, 6 close.
 */
class HubMessageHandler extends Handler {
    final MessengerHub hub;

    HubMessageHandler(MessengerHub hub, Looper looper) {
        super(looper);
        this.hub = hub;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                hub.sendMessage(Message.obtain(msg));
                break;
            case 2:
                hub.handleRegister(msg);
                break;
            case 3:
                hub.sendMessageOptional(Message.obtain(msg), true);
                break;
            case 4:
                hub.handleSetActive(msg);
                break;
            case 5:
                hub.handleClearActive(msg);
                break;
            case 6:
                hub.close();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
