package com.apptimize;

import java.util.List;

/**
 * A group of the metadata: an instant update or a winner, with the values it hands users (its entries), under the key
 * that the variants of the test it ends carry as their group key. The metadata holds it as a variant that carries a
 * group key (see {@link ExperimentConfig#getGroups()}).
 */
public class ExperimentGroup {
    private final TestVariant variant;

    ExperimentGroup(TestVariant variant) {
        this.variant = variant;
    }

    public String getKey() {
        return variant.getGroupKey();
    }

    public List<VariantItem> getEntries() {
        return variant.getItems();
    }

    /** @return the variant the group is held as: its test and variant ids, names, type, start time and cycle */
    public TestVariant getVariant() {
        return variant;
    }
}
