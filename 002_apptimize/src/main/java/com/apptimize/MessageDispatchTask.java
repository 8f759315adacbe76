package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends Task2 {
    final MessageHandler handler;
    final Message msg;

    MessageDispatchTask(MessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int flowSwitch = SdkFlags.flowSwitch;
        switch (this.msg.what) {
            case 2:
                this.handler.owner.handleUpdate(this.msg);
                if (flowSwitch == 0) {
                    return;
                }
            case 3:
                MessageActions.access$600(this.handler.owner, this.msg);
                if (flowSwitch == 0) {
                    return;
                }
            case 1:
                this.handler.owner.reload();
                if (flowSwitch == 0) {
                    return;
                }
            case 4:
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onConnected();
                if (flowSwitch == 0) {
                    return;
                }
            case 5:
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onDisconnected();
                if (flowSwitch == 0) {
                    return;
                }
            case 6:
                this.handler.owner.disabled = true;
                Apptimize.disable();
                if (flowSwitch == 0) {
                    return;
                }
            default:
                MessageHandler._access$1001(this.handler, this.msg);
        }
    }
}
