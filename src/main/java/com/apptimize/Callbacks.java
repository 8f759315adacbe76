package com.apptimize;

/**
 * Told when a unit of work starts and when it stops (EmptyCallbacks does nothing on either).
 */
public abstract class Callbacks {
    public abstract void onStart();

    public abstract void onStop();
}
