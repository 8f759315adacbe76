package com.apptimize;

class AdapterNodeTask extends Task2 {
    final AdapterOwner owner;
    final AdapterViewTracker adapterViewNode;

    AdapterNodeTask(AdapterOwner owner, AdapterViewTracker adapterViewNode) {
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
