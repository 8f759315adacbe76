/*
 * Task that refreshes the stored tracked view node when run, on behalf of the add-view hook.
 */
package com.apptimize;

class NodeExecutionTask extends SdkTask {
    final AddViewHook owner;
    final TrackedViewNode node;

    NodeExecutionTask(AddViewHook owner, TrackedViewNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
