/*
 * Lifecycle callbacks for a screen, each given an opaque binding object, plus the activity or view
 * for the attach events.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ScreenCallbacks
{
    void onCreate(Object screenBinding);
    void onActivityAttached(Object screenBinding,Activity activity);
    void onResume(Object screenBinding);
    void onViewAttached(Object screenBinding, View view);
    void onPause(Object screenBinding);
}
