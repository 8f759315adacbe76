/*
 * Callbacks for seven stages of an activity's lifecycle, each handed the activity; listeners here
 * leave empty the stages they ignore.
 */
package com.apptimize;

import android.app.Activity;

public interface LifecycleListener {
    public void activityCreated(Activity activity);
    public void activityStarted(Activity activity);
    public void activityResumed(Activity activity);
    public void activityPaused(Activity activity);
    public void activityStopped(Activity activity);
    public void activitySaveInstanceState(Activity activity);
    public void activityDestroyed(Activity activity);
}
