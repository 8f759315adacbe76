package com.apptimize;

import android.content.Context;

/**
 * Makes the lifecycle source from API 14 on: the application's activity lifecycle callbacks.
 */
class ActivityHookFactory {
    static LifecycleHost create(Context context) {
        // ThreadRunner's entry points are static: no instance is needed to run the set-up on it.
        return LifecycleManager.create(context, null);
    }
}
