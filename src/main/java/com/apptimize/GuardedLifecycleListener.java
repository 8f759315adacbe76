/*
 * Wraps a visibility listener so calls reach it only while the kill switch is off. A call that
 * turns the switch on triggers an SDK reset.
 */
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
    public void onBackgrounded()
    {
        // A null guard means the delegate is always called and reset never runs.
        if (guard == null || !guard.isKillSwitchOn())
        {
            delegate.onBackgrounded();
            // Checked again after the delegate returns, because the delegate itself may have
            // turned the kill switch on.
            if (guard != null && guard.isKillSwitchOn())
            {
                ApptimizeFacade.reset();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Same guard-call-recheck pattern as onBackgrounded.
        if (guard == null || !guard.isKillSwitchOn())
        {
            delegate.onActivityResumed(activity);
            if (guard != null && guard.isKillSwitchOn())
            {
                ApptimizeFacade.reset();
            }
        }
    }

    @Override
    public void onReturnedToForeground(Activity activity)
    {
        // Same guard-call-recheck pattern as onBackgrounded.
        if (guard == null || !guard.isKillSwitchOn())
        {
            delegate.onReturnedToForeground(activity);
            if (guard != null && guard.isKillSwitchOn())
            {
                ApptimizeFacade.reset();
            }
        }
    }
}
