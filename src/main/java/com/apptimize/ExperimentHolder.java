package com.apptimize;

/** Holds the variant a walk is at, for the visitors that record the items below it (see {@link DefaultFilter}). */
interface ExperimentHolder {
    TestVariant get();
}
