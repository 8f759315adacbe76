package com.apptimize;

import java.util.Map;

/** Builds stored variant entries from item descriptors (the older form of an entry). */
public class ItemFactory {
    private ItemFactory() {}

    /** A new entry named by the descriptor's settings, open for counting. */
    public static Experiment2 create(ItemDescriptor descriptor) {
        Counters counters = Counters.create();
        counters.reset();
        return new Experiment2(descriptor.settings, counters);
    }

    /** Puts the descriptor's entry under its id, keeping the values already counted there. */
    public static void merge(ItemDescriptor descriptor, Map<Long, Experiment2> entriesById) {
        Long id = descriptor.settings.getId();
        Experiment2 existing = entriesById.get(id);
        entriesById.put(id, existing == null ? create(descriptor)
                : new Experiment2(descriptor.settings, existing.variables));
    }
}
