/*
 * Builds the set of metadata state flags on the SDK thread and stores it in the shared result
 * reference for the caller to read. With no session it returns early and leaves the result
 * reference untouched.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for MetadataFlagsFetcher: the state of the experiment metadata (none before setup).
class MetadataFlagsTask extends SdkTask {
    private final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result;

    MetadataFlagsTask(MetadataFlagsFetcher owner, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags = EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);
        // AVAILABLE only says whether a current state exists, independent of any sync.
        if (session.getExperimentStore().getCurrentState() != null) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
        }
        ConfigSyncManager sync = Apptimize.metadataSync;
        if (sync != null && sync.isFetching()) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.REFRESHING);
        }
        // Boolean.TRUE.equals makes a null last result count the same as false, so UP_TO_DATE is
        // not added before a first sync finishes.
        if (sync != null && Boolean.TRUE.equals(sync.getLastResult())) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.UP_TO_DATE);
        }
        result.set(flags);
    }
}
