package com.apptimize;

class CurrentTimeSupplier implements ValueSupplier<Long> {
    final TimeProvider owner;

    CurrentTimeSupplier(TimeProvider provider) {
        super();
        owner = provider;
    }

    // Time in milliseconds of the date held by the provider's owner
    @Override
    public Long get() {
        return Long.valueOf(owner.owner.dateRef.get().getTime());
    }
}
