package com.apptimize;

/**
 * The metadata step of the metrics (see {@link ExperimentEngine}): metrics are matched after the refresh
 * ({@code updateAfterRefresh}), so the chain goes on at once.
 */
class MetricsProcessor implements SnapshotFilter {

    @Override
    public void process(MetadataRoot metaData, SdkTask next) {
        next.run();
    }
}
