package com.apptimize;

import java.util.Set;

/** {@link ExperimentIdFilter} under the name {@link MetadataEvaluator} uses. */
class IdFilter extends ExperimentIdFilter {
    IdFilter(Set<Long> forcedIds) {
        super(forcedIds);
    }
}
