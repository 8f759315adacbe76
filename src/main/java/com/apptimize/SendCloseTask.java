package com.apptimize;

import android.os.Message;

/**
 * Sends the client's message to the service's hub from the client's send thread.
 */
class SendCloseTask extends SdkTask {
    final ServiceClient client;
    final Message msg;

    SendCloseTask(ServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override
    public void run() {
        client.sendMessage(msg);
    }
}
