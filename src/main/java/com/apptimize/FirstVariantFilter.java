package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * A filter of {@link PipelineVisitor}'s walk: a user gets one variant of each experiment, the first one the walk
 * hands on. Remembers whether the variant being walked is that one.
 */
class FirstVariantFilter extends AcceptAllVisitor {

    private final Map<Long, TestVariant> firstByTest = new HashMap<Long, TestVariant>();
    private boolean first = true;

    @Override
    public boolean accept(TestVariant variant) {
        final TestVariant taken = firstByTest.get(variant.getTestId());
        first = taken == null || taken == variant;
        return true;
    }

    /** @return whether no other variant of the experiment of the variant being walked was handed on before */
    public boolean isFirst() {
        return first;
    }

    /** Notes that the variant being walked was handed on. */
    void take(TestVariant variant) {
        if (!firstByTest.containsKey(variant.getTestId())) {
            firstByTest.put(variant.getTestId(), variant);
        }
    }
}
