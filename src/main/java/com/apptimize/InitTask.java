/*
 * Performs SDK start-up for a ConfigTask: it checks storage and device initialization and logs the
 * outcome, then starts the device layer, binds and starts the shared state cache, and wires
 * activity tracking into the Apptimize statics. Input comes from the parent's startup owner (its
 * context) and the shared Apptimize.sdkContext and stateCache; stateCache is dereferenced without
 * a null check, so it must exist before run. Which activity watcher is used depends on the
 * platform version, and the visibility, app-state and stack-sampling helpers are built only when a
 * watcher exists.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Build;

class InitTask extends SdkTask {

    final ConfigTask parent;
    /**
     * Computed by ConfigTask from the build flag or offline mode; passed on to
     * DeviceCompat.initialize.
     */
    final boolean enableQALogs;
    /** The setup that started this init; an InitRefreshTask refreshes the metadata through it. */
    final StartupTask owner;
    /**
     * Messages are picked by index in run, so reordering entries changes which text each log call
     * prints.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    InitTask(final ConfigTask parent, final boolean enableQALogs) {
        this.parent = parent;
        this.enableQALogs = enableQALogs;
        this.owner = parent.owner;
    }

    // Strings are kept XOR-masked and unmasked once when the class loads.
    private static String decode(String encoded) {
        // Works on a copy of the chars, so the input string itself is not altered.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The mask cycles through five values by position: index 7 gives 7 % 5 = 2, mask 35,
            // and index 5 wraps back to mask 75. XOR is its own inverse, so masking twice restores
            // the input.
            switch (index % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The flag is read once, so every branch of this run sees the same value.
        boolean flag = Apptimize.flowFlag;
        boolean storageEnabled = Apptimize.isStorageEnabled();
        // Disabled storage only produces a warning; start-up still continues below.
        if (!storageEnabled) {
            TraceLogger.logMessage(STRINGS[2]);
            ApptimizeLog.logWarning(Apptimize.TAG, STRINGS[0]);
        }
        // With storage off and the flag clear, device initialization is skipped, yet start and
        // setup below still run.
        if (storageEnabled || flag) {
            // Short-circuit: DeviceCompat.initialize is called only when the state cache allows
            // it, and either a refusal or a failed initialize takes the warning branch.
            if (!Apptimize.stateCache.isAllowed(STRINGS[4])
                    || !DeviceCompat.initialize(parent.owner.context, Apptimize.sdkContext, enableQALogs)) {
                TraceLogger.logMessage(STRINGS[1]);
                ApptimizeLog.logWarning(Apptimize.TAG, STRINGS[5]);
                if (flag) {
                    TraceLogger.logMessage(STRINGS[3]);
                }
            } else {
                TraceLogger.logMessage(STRINGS[3]);
            }
        }

        // Runs whatever the outcome of the checks above.
        DeviceCompat.start();

        // The cache is bound to the shared context before its settings are loaded for setup and
        // before it is started.
        Apptimize.stateCache.bind(Apptimize.sdkContext);
        DeviceCompat.setup(Apptimize.sdkContext, parent.owner.context, Apptimize.stateCache.loadSettings(parent.owner.context));
        if (!DeviceCompat.isVerbose()) {
            // The STARTED event is recorded only when the device layer is not verbose.
            Apptimize.sdkContext.getStore().record(EventType.STARTED);
        }
        Apptimize.stateCache.start();
        // Below API 14 a class-loader watcher is built and attached only when the context is an
        // Activity, and with the flag set it is then replaced by the factory one; from API 14 on
        // the factory builds it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Apptimize.activityWatcher = new ActivityWatcher(parent.owner.context.getClassLoader());
            if (parent.owner.context instanceof Activity) {
                Apptimize.activityWatcher.attach((Activity) parent.owner.context);
                if (flag) {
                    Apptimize.activityWatcher = ActivityHookFactory.create(parent.owner.context);
                }
            }
        } else {
            Apptimize.activityWatcher = ActivityHookFactory.create(parent.owner.context);
        }
        // When no watcher was made, none of the helpers below are created and those statics keep
        // their earlier values.
        if (Apptimize.activityWatcher != null) {
            //initializing top classes
            Apptimize.foregroundTracker = new AppVisibilityTracker(Apptimize.activityWatcher, Apptimize.sdkContext, Apptimize.stateCache);
            Apptimize.appStateMonitor = new AppStateMonitor(Apptimize.activityWatcher, Apptimize.sdkContext, Apptimize.stateCache);
            // event sessions: a new one each time the app comes to the front, a record of each trip to the background
            Apptimize.appStateMonitor.addListener(new TaskOwner());
            // pairing: the device id goes to the clipboard when the app comes forward four times in 20 seconds
            new ClipboardTrigger(parent.owner.context).start(Apptimize.foregroundTracker);
            // The sampler takes the monitor created just above, so it must be built after it.
            Apptimize.stackSampler = new ThreadStackSampler(Apptimize.sdkContext, Apptimize.appStateMonitor);
        }
    }

}
