package com.apptimize;

import android.app.Activity;

class GuardedLifecycleListener implements LifecycleListener
{
    private final ConfigCache guard;
    private final LifecycleListener delegate;

    public GuardedLifecycleListener(ConfigCache guard, LifecycleListener delegate)
    {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onStateChanged()
    {
        if (guard == null || !guard.getReady())
        {
            delegate.onStateChanged();
            if (guard != null && guard.getReady())
            {
                ApptimizeFacade.reset();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (guard == null || !guard.getReady())
        {
            delegate.onActivityStarted(activity);
            if (guard != null && guard.getReady())
            {
                ApptimizeFacade.reset();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (guard == null || !guard.getReady())
        {
            delegate.onActivityStopped(activity);
            if (guard != null && guard.getReady())
            {
                ApptimizeFacade.reset();
            }
        }
    }
}
