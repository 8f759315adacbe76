/*
 * Holds two ordered lists of Condition rules, a primary and a secondary one, read from and written
 * back to JSON under keys kept in STRINGS. Both lists and their join are unmodifiable copies fixed
 * at construction, so getAllRules hands out the primary rules first and callers cannot change the
 * set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterSet {
    /**
     * Shared instance with no rules in either list, so its getAllRules returns an empty list.
     */
    public static final FilterSet EMPTY = new FilterSet(Collections.<Condition>emptyList(), Collections.<Condition>emptyList());

    // XOR-encoded string constants, decoded once at class load
    private static final String[] STRINGS = decodeAll("", "", "", "");

    private final List<Condition> primaryRules;
    private final List<Condition> secondaryRules;

    // the primary rules followed by the secondary rules
    private final List<Condition> allRules;

    /**
     * Stores both rule lists, and their join, as unmodifiable copies.
     */
    private FilterSet(List<Condition> primaryRules, List<Condition> secondaryRules) {
        // Copying first means later changes to the caller's lists do not reach this set.
        this.primaryRules = Collections.unmodifiableList(new ArrayList<>(primaryRules));
        this.secondaryRules = Collections.unmodifiableList(new ArrayList<>(secondaryRules));

        // Built once here so getAllRules does no work per call; primary rules come before
        // secondary ones.
        List<Condition> allRules = new ArrayList<>(this.primaryRules);
        allRules.addAll(this.secondaryRules);
        this.allRules = Collections.unmodifiableList(allRules);
    }

    static FilterSet fromJson(JSONObject json, TaskRunner context) throws JSONException {
        List<Condition> primaryRules = new ArrayList<>();
        // optJSONArray gives null for a missing or non-array entry, which leaves the list empty
        // instead of failing.
        JSONArray jsonArray = json.optJSONArray(STRINGS[3]);
        if (jsonArray != null) {
            for (int ruleIndex = 0; ruleIndex < jsonArray.length(); ++ruleIndex) {
                // getJSONObject throws JSONException for an element that is not an object, and
                // that or any exception from Condition.parse ends the whole parse, so no partial
                // set is returned.
                primaryRules.add(Condition.parse(jsonArray.getJSONObject(ruleIndex), context));
            }
        }

        List<Condition> secondaryRules = new ArrayList<>();
        jsonArray = json.optJSONArray(STRINGS[2]);

        if (jsonArray != null) {
            for (int ruleIndex = 0; ruleIndex < jsonArray.length(); ++ruleIndex) {
                secondaryRules.add(Condition.parse(jsonArray.getJSONObject(ruleIndex), context));
            }
        }

        return new FilterSet(primaryRules, secondaryRules);
    }

    void toJson(JSONObject json) throws JSONException {

        // Empty lists are skipped, so a set with no rules, such as EMPTY, adds no keys to the
        // given object.
        if (!primaryRules.isEmpty()) {
            JSONArray rulesJsonArray = new JSONArray();
            for (Condition rule : primaryRules) {
                rulesJsonArray.put(rule.toJson());
            }
            json.put(STRINGS[0], rulesJsonArray);
        }

        if (!secondaryRules.isEmpty()) {
            JSONArray rulesJsonArray = new JSONArray();
            for (Condition rule : secondaryRules) {
                rulesJsonArray.put(rule.toJson());
            }
            json.put(STRINGS[1], rulesJsonArray);
        }
    }

    List<Condition> getAllRules() {
        return allRules;
    }

    /**
     * Each string becomes a char array whose chars are XORed with the key for their position mod
     * 5, then interned; the output keeps the input order.
     */
    private static String[] decodeAll(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // For example, the char at index 7 uses xorKey(2), which is 101, and the one at
                // index 10 wraps back to xorKey(0), which is 125.
                chars[index] ^= xorKey(index % 5);
            }
            decoded[i] = (new String(chars)).intern();
        }
        return decoded;
    }

    /**
     * Indexes 0 to 3 have their own keys; the default covers 4, the only other value index % 5 can
     * give.
     */
    private static int xorKey(int index) {
        switch (index) {
            case 0:
                return 125;
            case 1:
                return 118;
            case 2:
                return 101;
            case 3:
                return 28;
            default:
                return 89;
        }
    }
}
