package com.apptimize;

final class PreprocessorChain extends Task2 {
    final ChainNode<SnapshotFilter> preprocessors;
    final Task2 completionCallback;
    final VariantParser metaData;

    PreprocessorChain(ChainNode<SnapshotFilter> preprocessors,
                      Task2 completionCallback,
                      VariantParser metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        if (preprocessors == null) {
            completionCallback.run();

            if (ControlFlags.mode == 0) {
                return;
            }
        }

        SnapshotFilter preprocessor = preprocessors.getProcessor();
        preprocessor.process(metaData,
                SnapshotManager.wrapWithFilter(metaData, preprocessors.getFilters(), completionCallback));
    }
}
