package com.apptimize;

import java.util.List;

/**
 * A filter of a walk: evaluates the rules of each rule-carrying node against the context. The node is active when
 * any one of its activate conditions holds, and recording when all of its conditions hold; paused while one of its
 * conditions can't be decided (evaluates to null).
 */
class ConditionFilter extends AcceptAllVisitor implements RecordingSettings, ConditionVerdict {

    private final EvalContext context;
    private boolean active;
    private boolean recording = true;
    private boolean paused;

    public ConditionFilter(EvalContext context) {
        this.context = context;
    }

    private boolean evaluate(Source source) {
        active = false;
        for (Condition condition : source.getActivateConditions()) {
            final Boolean result = condition.evaluate(context);
            if (result != null && result) {
                active = true;
                break;
            }
        }
        recording = true;
        paused = false;
        final List<Condition> conditions = source.getConditions();
        if (conditions != null) {
            for (Condition condition : conditions) {
                final Boolean result = condition.evaluate(context);
                if (result == null || !result) {
                    recording = false;
                    paused = result == null;
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return evaluate(experimentConfig);
    }

    @Override
    public boolean accept(Bucket bucket) {
        return evaluate(bucket);
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return evaluate(targetedExperiment);
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return evaluate(serviceSpec);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean isAllowed() {
        return recording;
    }

    @Override
    public boolean isForced() {
        return active;
    }

    @Override
    public boolean isTrackingEnabled() {
        return recording;
    }

    @Override
    public boolean isPreviewEnabled() {
        return active;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}
