package com.apptimize;

/** xz's name for a variant result (TestVariant): a() is its id. */
interface hm {
    Long getId();

    default Long a() {
        return getId();
    }
}
