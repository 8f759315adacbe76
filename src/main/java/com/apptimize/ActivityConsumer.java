/*
 * Callback that is handed an activity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityConsumer {
    void onActivity(final Activity activity);
}
