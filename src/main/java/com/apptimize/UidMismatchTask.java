package com.apptimize;

import java.util.Arrays;

/**
 * Reports a relayed call whose replay here gave another checksum than on the process that made it.
 */
class UidMismatchTask extends SdkTask {
    final ServiceClient client;
    final String codeName;
    final String eventName;
    final Object[] args;
    final long uid;
    final long localUid;

    UidMismatchTask(ServiceClient client, String codeName, String eventName, Object[] args, long uid, long localUid) {
        this.client = client;
        this.codeName = codeName;
        this.eventName = eventName;
        this.args = args;
        this.uid = uid;
        this.localUid = localUid;
    }

    @Override
    public void run() {
        client.settings.report(EventType.MISMATCH,
                codeName + " " + eventName + " " + Arrays.toString(args) + " " + uid + " " + localUid);
    }
}
