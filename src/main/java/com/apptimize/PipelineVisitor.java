package com.apptimize;

/**
 * The walk of {@link SnapshotManager}'s enrollment pipeline (see {@link FilteringVisitor}): its filters note what
 * holds for each node and may keep it out; its visitors decide what the user gets. It carries the ids that the
 * buckets hash the user with (see {@link BucketSplitFilter}).
 */
class PipelineVisitor extends FilteringVisitor {

    private final String appKey;
    private final String sessionId;

    public PipelineVisitor(String appKey, String sessionId, NodeVisitor visitor) {
        super(visitor);
        this.appKey = appKey;
        this.sessionId = sessionId;
    }

    /** @return the id a bucket hashes when there is no session id (see {@link Bucket#computeBucket}) */
    public String getAppKey() {
        return appKey;
    }

    /** @return the id a bucket hashes first, when set */
    public String getSessionId() {
        return sessionId;
    }
}
