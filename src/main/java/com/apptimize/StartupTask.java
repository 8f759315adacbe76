package com.apptimize;

import android.content.Context;

import java.util.Properties;

/** Launches the set-up chain (ConfigTask, then InitTask) with what the app passed to setup. */
final class StartupTask extends SdkTask {

    final Context context;
    final Properties configurableProperties;

    StartupTask(Context context, Properties configurableProperties) {
        this.context = context;
        this.configurableProperties = configurableProperties;
    }

    @Override
    public void run() {
        ThreadRunner.runNow(new ConfigTask(this));
    }

    /** Fetches the metadata again (the public refresh path: RefreshLauncher, then RefreshTask). */
    void refresh() {
        new RefreshLauncher().run();
    }

}
