package com.apptimize;

/** xz's state checksum: the time of its last server timestamp (cf. CurrentTimeSupplier). */
class px implements x4<Long> {
    final xz owner;

    px(xz owner) {
        this.owner = owner;
    }

    @Override
    public Long get() {
        return owner.timestamp.get().getTime();
    }
}
