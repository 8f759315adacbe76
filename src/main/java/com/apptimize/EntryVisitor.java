package com.apptimize;

/**
 * A visitor of the variants and their items under the names {@link StateCollector} overrides:
 * {@link #handleResult} for each variant, {@link #handleEntry} for each item below it.
 */
abstract class EntryVisitor extends AcceptAllVisitor {
    public boolean handleResult(TestVariant variant) {
        return true;
    }

    public boolean handleEntry(VariantItem entry) {
        return true;
    }

    @Override
    public boolean accept(TestVariant variant) {
        return handleResult(variant);
    }

    @Override
    public boolean accept(VariantItem entry) {
        return handleEntry(entry);
    }
}
