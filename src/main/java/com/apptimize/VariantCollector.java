/*
 * Appends each visited TestVariant to the caller's raw list in the order visited, returning true
 * for each one.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends AcceptAllVisitor {

    final ExperimentConfig experimentConfig;
    final List variants;

    VariantCollector(ExperimentConfig experimentConfig, List variants) {
        this.experimentConfig = experimentConfig;
        this.variants = variants;
    }

    @Override
    public boolean accept(TestVariant variant) {
        variants.add(variant);
        return true;
    }
}
