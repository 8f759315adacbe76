package com.apptimize;

/**
 * A step that {@link SnapshotManager} runs over new metadata before it is used; it runs {@code next} when done.
 */
interface SnapshotFilter {
    void process(MetadataRoot metaData, SdkTask next);
}
