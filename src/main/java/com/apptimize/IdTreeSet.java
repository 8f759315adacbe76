/*
 * Sorted set of id strings tied to one VariantResults and seeded with that object's id.
 */
package com.apptimize;

import java.util.TreeSet;

class IdTreeSet extends TreeSet<String> {

    final VariantResults experiment;

    IdTreeSet(final VariantResults experiment) {
        super();
        this.experiment = experiment;
        add(experiment.getId());
    }
}
