package com.apptimize;

class ConditionalEventHandler
    extends EntryVisitor
{
    private final ConfigBuilder listener;
    private EventCaptureFilter enabled;

    public ConditionalEventHandler(ConfigBuilder listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onRecord(Variant variant)
    {
        if(this.enabled.isEnabled().booleanValue()) {
            this.listener.accept(variant.getPayload());
        }

        return true;
    }
}
