/*
 * Runs a RefreshTask immediately, passing itself to it.
 */
package com.apptimize;

final class RefreshLauncher extends SdkTask {

    @Override
    public void run() {
        ThreadRunner.runNow(new RefreshTask(this));
    }

}
