package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    public void onActivityCreated(Activity activity);
    public void onActivityStarted(Activity activity);
    public void onActivityResumed(Activity activity);
    public void onActivityPaused(Activity activity);
    public void onActivityStopped(Activity activity);
    public void onActivitySaveInstanceState(Activity activity);
    public void onActivityDestroyed(Activity activity);
}
