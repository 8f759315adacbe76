package com.apptimize;

import android.app.Activity;

class GuardedLifecycleListener implements AppVisibilityListener
{
    private final StateCache guard;
    private final AppVisibilityListener delegate;

    public GuardedLifecycleListener(StateCache guard, AppVisibilityListener delegate)
    {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onStart()
    {
        if (guard == null || !guard.isEnabled())
        {
            delegate.onStart();
            if (guard != null && guard.isEnabled())
            {
                ApptimizeFacade.reset();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (guard == null || !guard.isEnabled())
        {
            delegate.onActivityResumed(activity);
            if (guard != null && guard.isEnabled())
            {
                ApptimizeFacade.reset();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (guard == null || !guard.isEnabled())
        {
            delegate.onActivityPaused(activity);
            if (guard != null && guard.isEnabled())
            {
                ApptimizeFacade.reset();
            }
        }
    }
}
