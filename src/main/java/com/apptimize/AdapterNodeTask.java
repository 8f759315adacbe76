/*
 * Task that, when run, refreshes the adapter view tracker it was built with, so the refresh can be
 * queued instead of done inline.
 */
package com.apptimize;

class AdapterNodeTask extends SdkTask {
    final AdapterViewHandler owner;
    final AdapterViewTracker adapterViewNode;

    AdapterNodeTask(AdapterViewHandler owner, AdapterViewTracker adapterViewNode) {
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
