package com.apptimize;

import android.app.Activity;

/**
 * The runner and the activity whose queued events a posted ActivityResumeTask runs.
 */
class ActivityController {
    final ActivityTaskRunner scheduler;
    final Activity expectedActivity;

    ActivityController(ActivityTaskRunner scheduler, Activity expectedActivity) {
        this.scheduler = scheduler;
        this.expectedActivity = expectedActivity;
    }
}
