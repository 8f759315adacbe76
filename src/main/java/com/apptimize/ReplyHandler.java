package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The client's side of the service: handles what the hub sends to this process.
 */
class ReplyHandler extends Handler {
    final ServiceClient owner;

    ReplyHandler(ServiceClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageDispatchTask(this, msg).run();
    }

    // Lets the dispatch task hand an unknown code to Handler's own handling.
    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
