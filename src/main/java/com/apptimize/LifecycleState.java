/*
 * Three lifecycle states: started, stopping and stopped.
 */
package com.apptimize;

enum LifecycleState {
    STARTED,
    STOPPING,
    STOPPED
}
