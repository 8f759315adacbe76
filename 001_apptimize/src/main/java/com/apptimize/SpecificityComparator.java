package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders nodes by their match specificity.
 */
class SpecificityComparator implements Comparator<ViewNode> {
    SpecificityComparator(ViewMatchSet owner, Map matchSpecificities) {
        this.owner = owner;
        this.matchSpecificities = matchSpecificities;
    }

    @Override
    public int compare(ViewNode a, ViewNode b) {
        return  ((Integer)matchSpecificities.get(a)).compareTo((Integer)matchSpecificities.get(b));
    }

    final ViewMatchSet owner;
    final Map matchSpecificities;
}
