/*
 * Sorts view-match nodes in ascending order of the Integer specificity each one maps to in the
 * supplied map.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders nodes by their match specificity.
 */
class SpecificityComparator implements Comparator<ViewMatchSet.Node> {
    SpecificityComparator(ViewMatchSet owner, Map matchSpecificities) {
        this.owner = owner;
        this.matchSpecificities = matchSpecificities;
    }

    @Override
    public int compare(ViewMatchSet.Node a, ViewMatchSet.Node b) {
        // Every node compared must have an entry; a missing one gives null, and this call then
        // throws NullPointerException.
        return  ((Integer)matchSpecificities.get(a)).compareTo((Integer)matchSpecificities.get(b));
    }

    final ViewMatchSet owner;
    final Map matchSpecificities;
}
