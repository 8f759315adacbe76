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
    public boolean accept(TestVariant v) {
        if (v.getVariantId() == variantId) {
            found.set(v);
            return true;
        }
        return false;
    }
}
