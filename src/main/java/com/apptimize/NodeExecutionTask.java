package com.apptimize;

class NodeExecutionTask extends SdkTask {
    final NodeGroup owner;
    final TrackedViewNode node;

    NodeExecutionTask(NodeGroup owner, TrackedViewNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
