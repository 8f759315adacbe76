package com.apptimize;

class ConfigTask extends Task2 {

    final StartupTask owner;

    ConfigTask(StartupTask caller) {
        owner = caller;
    }

    @Override
    public void run() {
        final boolean enableQALogs = BuildFlags2.forceQaLogs || ExperimentManager2.isOfflineMode(owner.configurableProperties);
        ThreadRunner.runNow(new InitTask(this, enableQALogs));
    }

}
