/*
 * Implements NodeVisitor by returning true for each of its eight node types. A subclass can then
 * override only the accept methods it needs and keep acceptance for the rest, as
 * SdkParametersVisitor and TrackingVisitor do.
 */
package com.apptimize;

public class AcceptAllVisitor implements NodeVisitor {

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return true;
    }

    @Override
    public boolean accept(Bucket bucket) {
        return true;
    }

    @Override
    public boolean accept(Trigger trigger) {
        return true;
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return true;
    }

    @Override
    public boolean accept(TestVariant variant) {
        return true;
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return true;
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return true;
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return true;
    }

}
