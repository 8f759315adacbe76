package com.apptimize;

class NodeRunTask extends Task2 {
    final NodeOwner owner;
    final ViewTracker2 node;

    NodeRunTask(NodeOwner owner, ViewTracker2 node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
