package com.apptimize;

/**
 * The metadata step of the user context (see {@link ExperimentEngine}): the context is read when targeting runs,
 * so the chain goes on at once.
 */
class UserContextProcessor implements SnapshotFilter {
    final UserContextProvider idProvider;

    UserContextProcessor(UserContextProvider idProvider) {
        this.idProvider = idProvider;
    }

    @Override
    public void process(MetadataRoot metaData, SdkTask next) {
        next.run();
    }
}
