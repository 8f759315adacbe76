/*
 * Visitor that merges each visited variant's settings into the shared builder while its gate
 * filter reports enabled, and always lets the walk continue.
 */
package com.apptimize;

class ConditionalEventHandler
    extends AcceptAllVisitor
{
    private final ConfigBuilder builder;
    private EventCaptureFilter filter;

    public ConditionalEventHandler(ConfigBuilder builder)
    {
        this.builder = builder;
    }

    @Override
    public boolean accept(TargetedExperiment variant)
    {
        // setGateFilter must run first; with no filter set, this dereference throws
        // NullPointerException.
        if(this.filter.isEnabled().booleanValue()) {
            this.builder.merge(variant.getSettings());
        }

        return true;
    }

    void setGateFilter(EventCaptureFilter filter) {
        this.filter = filter;
    }
}
