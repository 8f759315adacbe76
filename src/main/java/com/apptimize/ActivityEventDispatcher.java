package com.apptimize;

import android.app.Activity;

class ActivityEventDispatcher implements AppStateListener
{
    public ActivityEventDispatcher(StateCache cache, AppStateListener delegate)
    {
        this.gate = cache;
        this.delegate = delegate;
    }

    @Override
    public void onAppStopped()
    {
        if(gate != null && gate.isEnabled()) {
            return;
        }

        this.delegate.onAppStopped();

        if(gate != null && gate.isEnabled()){
            ApptimizeFacade.reset();
        }
    }

    @Override
    public void onAppStarted(Activity activity)
    {
        if(gate != null && gate.isEnabled()) {
            return;
        }

        this.delegate.onAppStarted(activity);

        if(gate != null && gate.isEnabled()){
            ApptimizeFacade.reset();
        }
    }

    private final StateCache gate;
    private final AppStateListener delegate;
}
