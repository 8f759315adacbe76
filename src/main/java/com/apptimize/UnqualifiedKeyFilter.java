package com.apptimize;

import java.util.Map;

/**
 * Accepts only entries whose key is not qualified.
 */
final class UnqualifiedKeyFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return AttributeKey.QUALIFIER.getUnqualifiedKey(entry.getKey()) == null;
    }
}
