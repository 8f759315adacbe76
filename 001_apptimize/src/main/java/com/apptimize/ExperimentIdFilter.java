package com.apptimize;

import java.util.Set;

/**
 * A filter of a walk: remembers whether the experiment of the variant being visited is one of the enabled ones,
 * that is, its test id is not among the disabled ids; for a targeted experiment, whether all the variants it hands
 * out are of enabled experiments.
 */
class ExperimentIdFilter extends AcceptAllVisitor implements UserFilter {

    private final Set<Long> disabledIds;
    private boolean enabled = true;

    public ExperimentIdFilter(Set<Long> disabledIds) {
        this.disabledIds = disabledIds;
    }

    @Override
    public boolean accept(TestVariant variant) {
        enabled = !disabledIds.contains(variant.getTestId());
        return true;
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        enabled = true;
        for (Gate gate : targetedExperiment.getActions()) {
            for (TreeNode variant : gate.getChildren()) {
                if (disabledIds.contains(((TestVariant) variant).getTestId())) {
                    enabled = false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
