/*
 * Works out whether QA logs are on, from a build flag or offline mode in the caller's properties,
 * and runs an InitTask at once with that choice.
 */
package com.apptimize;

class ConfigTask extends SdkTask {

    final StartupTask owner;

    ConfigTask(StartupTask caller) {
        owner = caller;
    }

    @Override
    public void run() {
        final boolean enableQALogs = BuildFlags.forceQaLogs || ApptimizeSession.isOfflineMode(owner.configurableProperties);
        ThreadRunner.runNow(new InitTask(this, enableQALogs));
    }

}
