/*
 * Runs a linked chain of SnapshotFilter steps over one MetadataRoot. Each run gives the head
 * filter the metadata and a continuation built by SnapshotManager.wrapWithFilter from the rest of
 * the chain and the completion callback. Each filter therefore decides when the next step starts,
 * and the callback comes after the last one.
 */
package com.apptimize;

final class PreprocessorChain extends SdkTask {
    final ChainNode<SnapshotFilter> preprocessors;
    final SdkTask completionCallback;
    final MetadataRoot metaData;

    PreprocessorChain(ChainNode<SnapshotFilter> preprocessors,
                      SdkTask completionCallback,
                      MetadataRoot metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        if (preprocessors == null) {
            // With an empty chain, the completion callback runs directly on this thread.
            completionCallback.run();

            if (ControlFlags.mode == 0) {
                return;
            }
        }

        SnapshotFilter preprocessor = preprocessors.getProcessor();
        preprocessor.process(metaData,
                SnapshotManager.wrapWithFilter(metaData, preprocessors.getNext(), completionCallback));
    }
}
