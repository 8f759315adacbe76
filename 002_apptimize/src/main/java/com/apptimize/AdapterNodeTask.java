package com.apptimize;

class AdapterNodeTask extends Task2 {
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
