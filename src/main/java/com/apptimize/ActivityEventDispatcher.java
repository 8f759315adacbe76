/*
 * Forwards app start and stop events to a delegate listener, but only while the state cache does
 * not report the kill switch on. Each event is checked before forwarding, which skips the
 * delegate, and again after the delegate returns, which calls ApptimizeFacade.reset() if the
 * switch is on by then.
 */
package com.apptimize;

import android.app.Activity;

class ActivityEventDispatcher implements AppStateListener
{
    public ActivityEventDispatcher(StateCache stateCache, AppStateListener delegate)
    {
        this.stateCache = stateCache;
        this.delegate = delegate;
    }

    @Override
    public void onAppStopped()
    {
        if(stateCache != null && stateCache.isKillSwitchOn()) {
            return;
        }

        this.delegate.onAppStopped();

        // A null stateCache turns off both checks, so every event reaches the delegate and reset
        // is never called.
        if(stateCache != null && stateCache.isKillSwitchOn()){
            ApptimizeFacade.reset();
        }
    }

    @Override
    public void onAppStarted(Activity activity)
    {
        if(stateCache != null && stateCache.isKillSwitchOn()) {
            return;
        }

        this.delegate.onAppStarted(activity);

        if(stateCache != null && stateCache.isKillSwitchOn()){
            ApptimizeFacade.reset();
        }
    }

    private final StateCache stateCache;
    private final AppStateListener delegate;
}
