package com.apptimize;

class GatedEventForwarder extends AcceptAllVisitor
{
    private GateFilter enabled;
    private final ConfigBuilder listener;

    public GatedEventForwarder(ConfigBuilder listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean accept(TargetedExperiment it){
        if (enabled.get()) {
            listener.merge(it.getSettings());
        }
        return true;
    }

    static GateFilter setGateFilter(GatedEventForwarder forwarder, GateFilter enabled) {
        forwarder.enabled = enabled;
        return enabled;
    }
}
