/*
 * Implements NodeVisitor by returning false for each of its eight node types, the opposite of
 * AcceptAllVisitor. A subclass can override single accept methods to admit only the node types it
 * handles.
 */
package com.apptimize;

public class RejectAllVisitor implements NodeVisitor {

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return false;
    }

    @Override
    public boolean accept(Bucket bucket) {
        return false;
    }

    @Override
    public boolean accept(Trigger trigger) {
        return false;
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return false;
    }

    @Override
    public boolean accept(TestVariant variant) {
        return false;
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return false;
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return false;
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return false;
    }

}
