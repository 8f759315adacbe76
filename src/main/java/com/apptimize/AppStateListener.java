package com.apptimize;

import android.app.Activity;

/**
 * Told when the app comes to the foreground and when it has gone to the background.
 */
public interface AppStateListener {
    void onAppStarted(Activity activity);

    void onAppStopped();
}
