package com.apptimize;

import java.util.List;

/**
 * A rule of the metadata that {@link MetadataEvaluator} keeps a path entry for (a {@link ServiceSpec}): the entry is
 * kept when one of its triggers holds, or all of its prerequisites hold.
 */
interface ConditionTrigger {
    List<Condition> getTriggers();

    List<Condition> getPrerequisites();

    PathEntry getCondition();
}
