/*
 * Computes one Adler-32 value from two maps, first the holder's values and then its source's
 * entries, each reduced by DataCodec.mapChecksum and fed in as eight bytes.
 */
package com.apptimize;

import java.util.zip.Adler32;

class ChecksumSupplier implements ValueSupplier<Long> {
    final StateHolder holder;

    ChecksumSupplier(StateHolder holder) {
        this.holder = holder;
    }

    @Override
    public Long get() {
        Adler32 checksum = new Adler32();
        DataCodec.updateChecksum(checksum, DataCodec.mapChecksum(holder.values));
        DataCodec.updateChecksum(checksum, DataCodec.mapChecksum(holder.source.getEntries()));
        return checksum.getValue();
    }
}
