package com.apptimize;

/**
 * A filter of a walk: remembers the variant being visited, so that the items below it can be recorded under it.
 */
class DefaultFilter extends AcceptAllVisitor implements VariantHolder, ExperimentHolder {

    private TestVariant variant;

    @Override
    public boolean accept(TestVariant variant) {
        this.variant = variant;
        return true;
    }

    @Override
    public TestVariant getVariant() {
        return variant;
    }

    @Override
    public TestVariant get() {
        return variant;
    }
}
