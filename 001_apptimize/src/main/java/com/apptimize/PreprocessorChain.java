package com.apptimize;

final class PreprocessorChain extends Task2 {
    final PreprocessorList preprocessors;
    final Task2 completionCallback;
    final VariantParser metaData;

    PreprocessorChain(PreprocessorList preprocessors,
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

        MetaDataPreprocessor preprocessor = (MetaDataPreprocessor) preprocessors.getProcessor();
        preprocessor.process(metaData,
                SnapshotManager.wrapWithFilter(metaData, preprocessors.getFilters(), completionCallback));
    }
}
