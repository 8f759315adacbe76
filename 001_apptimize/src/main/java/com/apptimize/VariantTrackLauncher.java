package com.apptimize;

// The variant a VariantTrackTask marks as run.
class VariantTrackLauncher {
    final long variantId;

    VariantTrackLauncher(long variantId) {
        this.variantId = variantId;
    }
}
