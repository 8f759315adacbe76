package com.apptimize;

/**
 * What a {@link MetadataEvaluator} request asks for. Requests queued together are merged into one: new server
 * metadata, the start or the end of an override become an {@link #UPDATE} of the metadata; a {@link #REEVALUATE}
 * evaluates the cached metadata again.
 */
enum RequestType {
    RECEIVED,
    OVERRIDE,
    END_OVERRIDE,
    UPDATE,
    REEVALUATE,
    NONE
}
