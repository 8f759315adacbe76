package com.apptimize;

class GatedEventForwarder extends AcceptAllVisitor
{
    private EventCaptureFilter enabled;
    private final ConfigBuilder listener;

    public GatedEventForwarder(ConfigBuilder listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean accept(TargetedExperiment it){
        if (enabled.isEnabled()) {
            listener.merge(it.getSettings());
        }
        return true;
    }

    static EventCaptureFilter setGateFilter(GatedEventForwarder forwarder, EventCaptureFilter enabled) {
        forwarder.enabled = enabled;
        return enabled;
    }
}
