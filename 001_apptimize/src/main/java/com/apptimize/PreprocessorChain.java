package com.apptimize;

final class PreprocessorChain extends ConfigFlags {
    final PreprocessorList preprocessors;
    final ConfigFlags completionCallback;
    final VariantParser metaData;

    PreprocessorChain(PreprocessorList preprocessors,
                      ConfigFlags completionCallback,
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
