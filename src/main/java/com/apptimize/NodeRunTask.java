package com.apptimize;

class NodeRunTask extends SdkTask {
    final NodeOwner owner;
    final TrackedViewNode node;

    NodeRunTask(NodeOwner owner, TrackedViewNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
