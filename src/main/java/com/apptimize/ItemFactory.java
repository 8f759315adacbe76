package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Builds stored variant entries from item descriptors (the older form of an entry). */
public class ItemFactory {
    private ItemFactory() {}

    /** A new entry named by the descriptor's settings, open for counting. */
    public static VariantResults create(ItemDescriptor descriptor) {
        Counters counters = Counters.create();
        counters.reset();
        return new VariantResults(descriptor.settings, counters);
    }

    /** Puts the descriptor's entry under its id, keeping the values already counted there. */
    public static void merge(ItemDescriptor descriptor, Map<Long, VariantResults> entriesById) {
        Long id = descriptor.settings.getId();
        VariantResults existing = entriesById.get(id);
        entriesById.put(id, existing == null ? create(descriptor)
                : new VariantResults(descriptor.settings, existing.variables));
    }

    /**
     * The items a cached config names, for a config cached before values were stored with it: each name stands for
     * the app's own default (its variable default, or a code block's baseline).
     */
    public static Map<String, ExperimentValue> buildItemMap(ConfigTree tree, Set<String> names) {
        Map<String, ExperimentValue> items = new HashMap<String, ExperimentValue>();
        for (String name : names) {
            items.put(name, new ExperimentValue(name, null, null, true));
        }
        return items;
    }

    /**
     * Registers a stored entry of a cached config: the user is enrolled under the entry's key in the variant its
     * settings name, whose value the cache doesn't hold (the app's default stands for it).
     */
    public static void registerEntry(ItemDescriptor descriptor, Map<String, ExperimentValue> values,
                                     Map<String, Long> variantIds) {
        values.put(descriptor.key, new ExperimentValue(descriptor.key, null, null, true));
        variantIds.put(descriptor.key, descriptor.settings.getId());
    }
}
