package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class KeyCollector
    extends EntryVisitor
{
    private final Set<String> collected = new HashSet();
    private ParticipationCheck enabled;
    private ParticipationSettings settings;

    public KeyCollector()
    {
    }

    @Override
    public boolean handleResult(Experiment experiment)
    {
        boolean flowFlag = BaseConfig.flowFlag;
        if(this.settings.isConfigured()) {
            if (!this.settings.isAllowed()) {
                return true;
            }
            this.collected.add(experiment.getKey());
            if(!flowFlag) {
                return true;
            }
        }

        if(!this.enabled.isBlocked()) {
            this.collected.add(experiment.getKey());
        }

        return true;
    }
}
