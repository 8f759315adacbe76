/*
 * Receives views events: added, changed, removed, or bound to an activity or view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ViewListener {


    public void onActivityBound(Object views, Activity activity);

    public void onAdded(Object views);

    public void onChanged(Object views);

    public void onRemoved(Object views);

    public void onViewBound(Object views, View view);
}
