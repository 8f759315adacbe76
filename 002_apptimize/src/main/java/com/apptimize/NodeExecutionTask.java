package com.apptimize;

class NodeExecutionTask extends Task2 {
    final NodeGroup owner;
    final ViewTracker2 node;

    NodeExecutionTask(NodeGroup owner, ViewTracker2 node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
