/*
 * Holds an ordered, read-only list of hash rules, read from and written to a JSON array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The hash rules a targeted experiment carries (see {@link Rule}).
 */
public class Targeting {
    /**
     * One shared instance for experiments without rules; it is safe to share because its list
     * cannot change.
     */
    private static final Targeting EMPTY = new Targeting(Collections.<Rule>emptyList());

    private final List<Rule> rules;

    private Targeting(List<Rule> rules) {
        // Copied, so the caller's list can change without affecting this object.
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
    }

    public static Targeting empty() {
        return EMPTY;
    }

    /**
     * Keeps the array order. A bad element throws, and no partial Targeting is returned.
     */
    public static Targeting fromJson(JSONArray json) throws JSONException {
        List<Rule> rules = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            rules.add(Rule.fromJson(json.getJSONObject(i)));
        }
        return new Targeting(rules);
    }

    public List<Rule> getRules() {
        return rules;
    }

    public JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        for (Rule rule : rules) {
            json.put(rule.toJson());
        }
        return json;
    }
}
