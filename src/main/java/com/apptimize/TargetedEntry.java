package com.apptimize;

import org.json.JSONObject;

/**
 * Base of a config entry that carries targeting rules, as the metadata's Source nodes do: its conditions (all must
 * hold) and its activate conditions (any one is enough). A subclass reads its own data in onParse and names itself.
 */
abstract class TargetedEntry {
    final FilterSet conditions;
    final RuleSet activateConditions;

    TargetedEntry(FilterSet conditions, RuleSet activateConditions) {
        this.conditions = conditions;
        this.activateConditions = activateConditions;
    }

    protected abstract void onParse(JSONObject data);

    public abstract String getName();
}
