package com.apptimize;

import java.util.Set;

/**
 * A filter of a walk over the ids of the forced variants (ExperimentEngine's activeTestIds): remembers whether the
 * variant being visited passes, that is, no variant is forced or this one is; for a targeted experiment, whether no
 * variant is forced or one of the variants it hands out is.
 */
class ExperimentIdFilter extends AcceptAllVisitor implements UserFilter {

    private final Set<Long> forcedIds;
    private boolean enabled = true;

    public ExperimentIdFilter(Set<Long> forcedIds) {
        this.forcedIds = forcedIds;
    }

    @Override
    public boolean accept(TestVariant variant) {
        enabled = forcedIds.isEmpty() || forcedIds.contains(variant.getVariantId());
        return true;
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        enabled = forcedIds.isEmpty();
        for (VariantSpec gate : targetedExperiment.getActions()) {
            for (TreeNode variant : gate.getChildren()) {
                if (forcedIds.contains(((TestVariant) variant).getVariantId())) {
                    enabled = true;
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
