package com.apptimize;

import android.app.Activity;

public interface AppVisibilityListener {
    void onStart();
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
}
