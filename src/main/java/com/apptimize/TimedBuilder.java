/*
 * Builder for TimedRequest holding a minimum time, maximum time and interval; each setter returns
 * the concrete builder for chaining, and build passes the builder itself to the request
 * constructor.
 */
package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends BaseBuilder<T, TimedRequest> {
    private long minTime;
    private long maxTime;
    private long interval;

    public TimedBuilder(BuilderState builderState) {
        super(builderState);
    }

    public T setMinTime(long minTime) {
        this.minTime = minTime;
        return self();
    }

    public T setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

    @Override
    public TimedRequest build() {
        return new TimedRequest(this);
    }
}
