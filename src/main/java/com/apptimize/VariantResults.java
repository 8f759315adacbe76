package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored results of one variant: what names it (metadata) and the metric values counted for it
 * (variables). A removed entry keeps its name but counts nothing more.
 */
public class VariantResults {
    private static final String METADATA = "metadata";
    private static final String VARIABLES = "variables";

    final ConfigSettings metadata;
    Counters variables;

    VariantResults(ConfigSettings metadata, Counters variables) {
        this.metadata = metadata;
        this.variables = variables;
    }

    public static VariantResults fromJson(JSONObject json, TaskRunner context) throws JSONException {
        return new VariantResults(ConfigSettings.fromJson(json.getJSONObject(METADATA), context),
                Counters.fromJson(json.getJSONObject(VARIABLES)));
    }

    /** A new entry for a variant, open for counting. */
    public static VariantResults from(TestVariant variant) {
        Counters counters = Counters.create();
        counters.reset();
        return new VariantResults(settingsOf(variant), counters);
    }

    /** The variant's entry keeping what was counted for it before. */
    public static VariantResults merge(TestVariant variant, VariantResults previous) {
        return new VariantResults(settingsOf(variant), previous.variables);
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
