package com.apptimize;

import android.app.Activity;

public interface ActivityListener2 {
    void onStart();
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
}
