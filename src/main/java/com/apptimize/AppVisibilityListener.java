/*
 * Callbacks for backgrounding, activity resume and return to the foreground.
 */
package com.apptimize;

import android.app.Activity;

public interface AppVisibilityListener {
    void onBackgrounded();
    void onActivityResumed(Activity activity);
    void onReturnedToForeground(Activity activity);
}
