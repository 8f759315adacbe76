package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored results of one variant: what names it (metadata) and the metric values counted for it
 * (variables). A removed entry keeps its name but counts nothing more.
 */
public class Experiment2 {
    private static final String METADATA = "metadata";
    private static final String VARIABLES = "variables";

    final ConfigSettings metadata;
    Counters variables;

    Experiment2(ConfigSettings metadata, Counters variables) {
        this.metadata = metadata;
        this.variables = variables;
    }

    public static Experiment2 fromJson(JSONObject json, TaskRunner context) throws JSONException {
        return new Experiment2(ConfigSettings.fromJson(json.getJSONObject(METADATA), context),
                Counters.fromJson(json.getJSONObject(VARIABLES)));
    }

    /** A new entry for a variant, open for counting. */
    public static Experiment2 from(TestVariant variant) {
        Counters counters = Counters.create();
        counters.reset();
        return new Experiment2(settingsOf(variant), counters);
    }

    /** The variant's entry keeping what was counted for it before. */
    public static Experiment2 merge(TestVariant variant, Experiment2 previous) {
        return new Experiment2(settingsOf(variant), previous.variables);
    }

    private static ConfigSettings settingsOf(TestVariant variant) {
        return new ConfigSettings(variant.getId(), variant.getKey(), variant.getName());
    }

    /** The variant id, as text (IdTreeSet keeps these). */
    public String getId() {
        return String.valueOf(metadata.getId());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(METADATA, metadata.toJson());
        json.put(VARIABLES, variables.toJson());
        return json;
    }

    /** Drops the counted values; a removed entry refuses new ones (Counters with no count). */
    public synchronized void markRemoved() {
        variables = Counters.create();
    }
}
