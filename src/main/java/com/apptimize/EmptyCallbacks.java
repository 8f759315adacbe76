/*
 * Callbacks implementation whose start and stop hooks do nothing.
 */
package com.apptimize;

public class EmptyCallbacks extends Callbacks {

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}
}
