package com.apptimize;

/**
 * Runs two seconds after the hub announced a checksum that differs from this process's: if the object is
 * still out of step, it reloads its state from storage.
 */
class UidCheckTask extends SdkTask {
    final ServiceClient client;
    final String code;
    final long expectedUid;
    final long currentUid;

    UidCheckTask(ServiceClient client, String code, long expectedUid, long currentUid) {
        this.client = client;
        this.code = code;
        this.expectedUid = expectedUid;
        this.currentUid = currentUid;
    }

    @Override
    public void run() {
        Action action = client.registry.getAction(code);
        UidTracker tracker = action.getTracker();
        synchronized (tracker) {
            tracker.update();
            if (tracker.getUid() == expectedUid) {
                return;
            }
        }
        ApptimizeLog.logDebug(ServiceClient.TAG, code + " " + currentUid + " " + expectedUid);
        action.reload();
    }
}
