package com.apptimize;

import java.util.TreeSet;

class IdTreeSet extends TreeSet<String> {

    final Experiment2 experiment;

    IdTreeSet(final Experiment2 experiment) {
        super();
        this.experiment = experiment;
        add(experiment.getId());
    }
}
