package com.apptimize;

import java.util.List;

/**
 * The metadata as {@link MetadataEvaluator} evaluates it (an {@link ExperimentConfig}): its key, prerequisites,
 * condition triggers and the settings it hands on; its tree is walked by the processor's visitors.
 */
interface Experiment extends Value {
    String getKey();

    List<Condition> getPrerequisites();

    List<? extends ConditionTrigger> getConditionTriggers();

    ConfigValues getResult();

    boolean accept(NodeVisitor visitor);
}
