package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class KeyCollector
    extends AcceptAllVisitor
{
    private final Set<String> collected = new HashSet();
    private ExperimentIdFilter enabled;
    private ConditionFilter settings;

    public KeyCollector()
    {
    }

    @Override
    public boolean accept(TestVariant experiment)
    {
        boolean flowFlag = BaseConfig.flowFlag;
        if(this.settings.isActive()) {
            if (!this.settings.isRecording()) {
                return true;
            }
            this.collected.add(experiment.getKey());
            if(!flowFlag) {
                return true;
            }
        }

        if(!this.enabled.isEnabled()) {
            this.collected.add(experiment.getKey());
        }

        return true;
    }

    // The setters and the result under the names EventProcessor calls them by
    void setCachedConditionConstants(ExperimentIdFilter enabled) {
        this.enabled = enabled;
    }

    void setValueDeriver(ConditionFilter settings) {
        this.settings = settings;
    }

    Set<String> getKeys() {
        return collected;
    }
}
