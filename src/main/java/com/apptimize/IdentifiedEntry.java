package com.apptimize;

/** Something known by an id, as {@link VariantIdSet} collects them. */
interface IdentifiedEntry {
    String getId();
}
