/*
 * Looks among visited TestVariants for the one whose id equals variantId. It stores the match in
 * the shared reference and returns true only for that variant.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantIdMatcher extends RejectAllVisitor {

    final ExperimentConfig experimentConfig;
    final long variantId;
    final AtomicReference found;

    VariantIdMatcher(ExperimentConfig experimentConfig, long variantId, AtomicReference found) {
        this.experimentConfig = experimentConfig;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean accept(TestVariant variant) {
        // If several variants share the id, each match overwrites found, so the last one visited
        // wins.
        if (variant.getVariantId() == variantId) {
            found.set(variant);
            return true;
        }
        return false;
    }
}
