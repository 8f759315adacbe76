/*
 * Holds two unmodifiable lists of Condition objects and a combined list with the primary rules
 * first. fromJson parses each JSON array through Condition.parse with the given TaskRunner,
 * treating a missing array as empty. toJson writes each non-empty list back as an array of
 * Condition.toJson results. Instances come only from fromJson or the shared DEFAULT.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rules of a metadata node: two lists of conditions, kept under their own keys
 * beside the node's targeting {@link FilterSet}.
 */
public class RuleSet {
    public static final RuleSet DEFAULT = new RuleSet(Collections.<Condition>emptyList(), Collections.<Condition>emptyList());

    // hidden key strings
    private static final String[] STRINGS = {"", "", "", ""};

    private final List<Condition> primaryRules;
    private final List<Condition> secondaryRules;
    private final List<Condition> allRules;

    private RuleSet(List<Condition> primaryRules, List<Condition> secondaryRules) {
        // Copying before wrapping keeps later changes to the caller's lists out of this instance.
        this.primaryRules = Collections.unmodifiableList(new ArrayList<>(primaryRules));
        this.secondaryRules = Collections.unmodifiableList(new ArrayList<>(secondaryRules));
        List<Condition> allRules = new ArrayList<>(this.primaryRules);
        allRules.addAll(this.secondaryRules);
        this.allRules = Collections.unmodifiableList(allRules);
    }

    static RuleSet fromJson(JSONObject json, TaskRunner context) throws JSONException {
        // Reads from STRINGS slots 0 and 1, while toJson writes to slots 2 and 3; optJSONArray
        // yields null for an absent key, which parseRules turns into an empty list.
        return new RuleSet(parseRules(json.optJSONArray(STRINGS[0]), context),
                parseRules(json.optJSONArray(STRINGS[1]), context));
    }

    private static List<Condition> parseRules(JSONArray jsonArray, TaskRunner context) throws JSONException {
        List<Condition> rules = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                rules.add(Condition.parse(jsonArray.getJSONObject(i), context));
            }
        }
        return rules;
    }

    void toJson(JSONObject json) throws JSONException {
        putRules(json, STRINGS[2], primaryRules);
        putRules(json, STRINGS[3], secondaryRules);
    }

    private static void putRules(JSONObject json, String key, List<Condition> rules) throws JSONException {
        // Empty lists write no key at all, so DEFAULT adds nothing to the JSON.
        if (rules.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Condition rule : rules) {
            array.put(rule.toJson());
        }
        json.put(key, array);
    }

    List<Condition> getAllRules() {
        return allRules;
    }
}
