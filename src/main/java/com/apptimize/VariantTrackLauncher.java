package com.apptimize;

/** Launches VariantTrackTask with the variant it marks as run. */
final class VariantTrackLauncher extends SdkTask {

    final long variantId;

    VariantTrackLauncher(long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        ThreadRunner.runNow(new VariantTrackTask(this));
    }

}
