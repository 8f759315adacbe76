package com.apptimize;

import java.util.List;

/**
 * A filter of {@link PipelineVisitor}'s walk that splits the users of a bucket among its targeted experiments: the
 * bucket hashes the pipeline's user ids (see {@link Bucket#computeBucket}) to a number in [0, 2^30), and the range is
 * cut into as many equal parts as the bucket has targeted experiments; the user gets the one of the part the number
 * falls in. It lets no other targeted experiment of the bucket through. A bucket that can't hash (no hash rules, or
 * ids it can't read) lets all of them through, to their own rules.
 */
class BucketSplitFilter extends AcceptAllVisitor implements BucketDecision {

    private PipelineVisitor pipeline;
    private Bucket bucket;
    private Integer number;
    private boolean set;
    private boolean value;

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        set = false;
        return true;
    }

    @Override
    public boolean accept(Bucket bucket) {
        if (this.bucket != bucket) {
            this.bucket = bucket;
            number = bucket.computeBucket(pipeline.getAppKey(), pipeline.getSessionId());
        }
        set = false;
        return true;
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        final List<TreeNode> arms = bucket == null ? null : bucket.getChildren();
        final int index = arms == null ? -1 : arms.indexOf(targetedExperiment);
        set = number != null && index >= 0;
        value = set && index == (int) (((long) number * arms.size()) >>> 30);
        return !set || value;
    }

    /** @return whether a bucket's hash decided about the node being walked */
    @Override
    public boolean isSet() {
        return set;
    }

    /** @return whether the hash gave the user the targeted experiment being walked */
    @Override
    public boolean getValue() {
        return value;
    }

    /** A hash only ever narrows what applies: it turns no node on whose own rules don't hold. */
    @Override
    public boolean isForceEnabled() {
        return false;
    }

    static PipelineVisitor setPipeline(BucketSplitFilter filter, PipelineVisitor pipeline) {
        filter.pipeline = pipeline;
        return pipeline;
    }
}
