package com.apptimize;

import android.app.Activity;

class GuardedLifecycleListener implements ActivityListener2
{
    private final StateCache guard;
    private final ActivityListener2 delegate;

    public GuardedLifecycleListener(StateCache guard, ActivityListener2 delegate)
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
