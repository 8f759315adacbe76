package com.apptimize;

/**
 * A visitor over the experiment metadata tree: one method for each node type. For a walk, an answer of
 * true means the visitor wants to go on below the node.
 */
public interface NodeVisitor {

    boolean accept(ExperimentConfig experimentConfig);

    boolean accept(Bucket bucket);

    boolean accept(Trigger trigger);

    boolean accept(TargetedExperiment targetedExperiment);

    boolean accept(TestVariant variant);

    boolean accept(VariantItem messageFormatter);

    boolean accept(ServiceSpec serviceSpec);

    boolean accept(VariantSpec gate);
}
