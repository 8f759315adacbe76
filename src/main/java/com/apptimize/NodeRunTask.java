/*
 * Task that refreshes the stored tracked view node when run, for the remove-view hook.
 */
package com.apptimize;

class NodeRunTask extends SdkTask {
    final RemoveViewHook owner;
    final TrackedViewNode node;

    NodeRunTask(RemoveViewHook owner, TrackedViewNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
