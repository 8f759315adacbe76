package com.apptimize;

/** Kinds of the records that the event pipeline stores. */
enum RecordType {
    CUSTOM,
    BACKGROUND,
    PROPERTY_UPDATE,
    PARTICIPATION,
    SESSION_START,
    SESSION_END,
    GAP,
    BATCH,
    /** The one record written when the store reaches its cap. */
    VERSION
}
