/*
 * Visitor that gathers the keys of visited variants into one de-duplicated set, choosing per
 * variant between two filters. Both filters must be set before the walk.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class KeyCollector
    extends AcceptAllVisitor
{
    private final Set<String> collected = new HashSet();
    private ExperimentIdFilter idFilter;
    private ConditionFilter conditionFilter;

    public KeyCollector()
    {
    }

    @Override
    public boolean accept(TestVariant experiment)
    {
        boolean flowFlag = StoredEvent.flowFlag;
        // An active condition filter decides alone and adds the key only while recording. When
        // StoredEvent.flowFlag is true, a recorded key also falls through to the id filter check,
        // where HashSet ignores a repeat.
        if(this.conditionFilter.isActive()) {
            if (!this.conditionFilter.isRecording()) {
                return true;
            }
            this.collected.add(experiment.getKey());
            if(!flowFlag) {
                return true;
            }
        }

        // Reached when the condition filter is inactive; the key is kept only when the id filter
        // is disabled.
        if(!this.idFilter.isEnabled()) {
            this.collected.add(experiment.getKey());
        }

        return true;
    }

    // The setters and the result that MetadataEvaluator uses
    void setIdFilter(ExperimentIdFilter idFilter) {
        this.idFilter = idFilter;
    }

    void setConditionFilter(ConditionFilter conditionFilter) {
        this.conditionFilter = conditionFilter;
    }

    /**
     * Returns the live set, so keys from later accepts still show up in it.
     */
    Set<String> getKeys() {
        return collected;
    }
}
