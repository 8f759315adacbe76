package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends SdkTask {
    final ReplyHandler handler;
    final Message msg;

    MessageDispatchTask(ReplyHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int flowSwitch = SdkFlags.flowSwitch;
        switch (this.msg.what) {
            case 2:
                this.handler.owner.scheduleUpdate(this.msg);
                if (flowSwitch == 0) {
                    return;
                }
            case 3:
                this.handler.owner.onEventComputed(this.msg);
                if (flowSwitch == 0) {
                    return;
                }
            case 1:
                this.handler.owner.reload();
                if (flowSwitch == 0) {
                    return;
                }
            case 4:
                if (this.handler.owner.callback == null) {
                    return;
                }
                this.handler.owner.callback.onConnected();
                if (flowSwitch == 0) {
                    return;
                }
            case 5:
                if (this.handler.owner.callback == null) {
                    return;
                }
                this.handler.owner.callback.onDisconnected();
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
                this.handler.superHandleMessage(this.msg);
        }
    }
}
