/*
 * Clears the shared flag when the network is down, when the state cache exists but isn't ready, or
 * when the device reports itself active; otherwise it leaves the flag as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class ConnectivityCheckTask extends SdkTask {

    final AtomicBoolean returnValue;

    ConnectivityCheckTask(AtomicBoolean returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (!DeviceCompat.isNetworkAvailable()
                || Apptimize.stateCache != null && !Apptimize.stateCache.isReady() || DeviceCompat.isActive()) {
            returnValue.set(false);
        }
    }

}
