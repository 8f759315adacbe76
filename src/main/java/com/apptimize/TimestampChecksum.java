package com.apptimize;

/** The editor channel's state checksum: the time of its last server timestamp (cf. CurrentTimeSupplier). */
class TimestampChecksum implements ValueSupplier<Long> {
    final EditorChannel owner;

    TimestampChecksum(EditorChannel owner) {
        this.owner = owner;
    }

    @Override
    public Long get() {
        return owner.timestamp.get().getTime();
    }
}
