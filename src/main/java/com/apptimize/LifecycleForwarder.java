/*
 * Relays each Android activity lifecycle callback to the listeners held by the LifecycleManager,
 * calling the matching listener method with the activity. Every handler walks the same listeners
 * collection in its iteration order, and none passes a Bundle on. Each handler reads
 * AppVisibilityTracker.instanceCount once before looping; if that value is nonzero, only the first
 * listener is invoked and the loop stops.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;

class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
    final LifecycleManager outer;

    private LifecycleForwarder(LifecycleManager outer) {
        this.outer = outer;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Read once per callback, so a change to the counter while listeners run does not alter
        // how many are called in this pass.
        int singleShot = AppVisibilityTracker.instanceCount;
        // Listener exceptions are not caught here, so one throwing listener stops delivery to
        // later ones and propagates into the framework callback.
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activityCreated(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        int singleShot = AppVisibilityTracker.instanceCount;
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activityStarted(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        int singleShot = AppVisibilityTracker.instanceCount;
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activityResumed(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        int singleShot = AppVisibilityTracker.instanceCount;
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activityPaused(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        int singleShot = AppVisibilityTracker.instanceCount;
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activityStopped(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    /**
     * The outState bundle is not passed on, so listeners cannot write saved state through this
     * path.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int singleShot = AppVisibilityTracker.instanceCount;
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activitySaveInstanceState(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    /**
     * Destruction is forwarded unconditionally, even for an activity that was never reported as
     * created.
     */
    public void onActivityDestroyed(Activity activity) {
        int singleShot = AppVisibilityTracker.instanceCount;
        for(Iterator iterator = this.outer.listeners.iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener)iterator.next();
            listener.activityDestroyed(activity);
            if(singleShot != 0) {
                break;
            }
        }
    }

    /**
     * Delegates to the private constructor; the second argument is ignored.
     */
    LifecycleForwarder(LifecycleManager outer, ReplayActivityStartTask marker) {
        this(outer);
    }
}
