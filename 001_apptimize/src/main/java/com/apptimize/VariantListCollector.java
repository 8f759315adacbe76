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
    public boolean accept(Gate v) {
        variants.add(v);
        return true;
    }

    @Override
    public boolean accept(TestVariant v) {
        variants.add(v);
        return true;
    }
}
