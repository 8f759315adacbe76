package com.apptimize;

/**
 * The owner of a CurrentTimeSupplier: it hands on the DateSource whose date the supplier reads.
 */
class TimeProvider {
    final DateSource owner;

    TimeProvider(DateSource owner) {
        this.owner = owner;
    }
}
