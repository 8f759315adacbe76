package com.apptimize;

class ConditionalEventHandler
    extends AcceptAllVisitor
{
    private final ConfigBuilder listener;
    private EventCaptureFilter enabled;

    public ConditionalEventHandler(ConfigBuilder listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean accept(TargetedExperiment variant)
    {
        if(this.enabled.isEnabled().booleanValue()) {
            this.listener.merge(variant.getSettings());
        }

        return true;
    }

    void setTransformer(EventCaptureFilter enabled) {
        this.enabled = enabled;
    }
}
