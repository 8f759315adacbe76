/*
 * Adds both visited VariantSpec and TestVariant objects to one shared raw list, interleaved in
 * visit order, and returns true for each.
 */
package com.apptimize;

import java.util.List;

class VariantListCollector extends AcceptAllVisitor {

    final ExperimentConfig experimentConfig;
    final List variants;

    VariantListCollector(ExperimentConfig experimentConfig, List variants) {
        this.experimentConfig = experimentConfig;
        this.variants = variants;
    }

    @Override
    public boolean accept(VariantSpec gate) {
        variants.add(gate);
        return true;
    }

    @Override
    public boolean accept(TestVariant variant) {
        variants.add(variant);
        return true;
    }
}
