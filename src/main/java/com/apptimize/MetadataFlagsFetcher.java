/*
 * Fetches the metadata state flags. fetch seeds a holder with an empty EnumSet, runs a
 * MetadataFlagsTask through ThreadRunner.runNow and returns the holder, so callers get an empty
 * set rather than null when the task stores nothing.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class MetadataFlagsFetcher extends BaseValueFetcher<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>
{
    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> fetch() {

        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> valueAtomic = new AtomicReference<>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));

        ThreadRunner.runNow(new MetadataFlagsTask(this,valueAtomic));

        return valueAtomic.get();
    }
}
