package com.apptimize;

import android.app.Activity;

class ActivityEventDispatcher implements ActivityCallback
{
    public ActivityEventDispatcher(StateCache cache, ActivityCallback delegate)
    {
        this.gate = cache;
        this.delegate = delegate;
    }

    @Override
    public void dispatchEvent()
    {
        if(gate != null && gate.isEnabled()) {
            return;
        }

        this.delegate.dispatchEvent();

        if(gate != null && gate.isEnabled()){
            EventFlusher.flush();
        }
    }

    @Override
    public void dispatchActivityEvent(Activity activity)
    {
        if(gate != null && gate.isEnabled()) {
            return;
        }

        this.delegate.dispatchActivityEvent(activity);

        if(gate != null && gate.isEnabled()){
            EventFlusher.flush();
        }
    }

    private final StateCache gate;
    private final ActivityCallback delegate;
}
