/*
 * Forwards each visited TargetedExperiment's settings to the listener only while the gate reports
 * true; every experiment is accepted either way.
 */
package com.apptimize;

class GatedEventForwarder extends AcceptAllVisitor
{
    private BooleanSource enabled;
    private final SettingsListener listener;

    public GatedEventForwarder(SettingsListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean accept(TargetedExperiment it){
        // enabled is only assigned by setGateFilter, so that call must come before any accept.
        if (enabled.get()) {
            listener.onSettings(it.getSettings());
        }
        return true;
    }

    static BooleanSource setGateFilter(GatedEventForwarder forwarder, BooleanSource enabled) {
        forwarder.enabled = enabled;
        return enabled;
    }
}
