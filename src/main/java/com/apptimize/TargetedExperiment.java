/*
 * Holds one targeted experiment: targeting rules, a filter set, an activation rule set, trigger
 * events, variant actions and optional settings. fromJson builds it from JSON and fills in
 * defaults for missing parts: empty targeting, empty lists and null settings. It also passes the
 * TaskRunner to the parts that parse with it. toJson writes it back and leaves out parts that are
 * empty or null. As a TreeNode it offers its events and then its actions as children to visitors.
 * As a Source it exposes the filter rules as conditions and the rule set's rules as activation
 * conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetedExperiment implements Exportable, TreeNode, Source {
  private final Targeting targeting; // optional
  private final FilterSet filters;
  private final RuleSet rules;

  private final List<Trigger> events;  // optional
  private final List<VariantSpec> actions; // optional
  /**
   * This is null when the JSON had no settings object, and in that case toJson writes no settings
   * key.
   */
  private final ConfigValues settings; // optional

  /**
   * The constructor is private, so instances come only from fromJson, which always supplies
   * non-null event and action lists.
   */
  private TargetedExperiment(
      Targeting targeting,
      FilterSet filters,
      RuleSet rules,
      List<Trigger> events,
      List<VariantSpec> actions,
      ConfigValues settings) {
    this.targeting = targeting;
    this.filters = filters;
    this.rules = rules;
    this.events = events;
    this.actions = actions;
    this.settings = settings;
  }

  public static TargetedExperiment fromJson(JSONObject json, TaskRunner apptimizeConfig) throws JSONException {
    int flag = FlowControl.mode;
    // Targeting starts as Targeting.empty(), so toJson can call getRules without a null check when
    // the key is absent.
    Targeting targeting = Targeting.empty();
    JSONArray targetingJson = json.optJSONArray(JSON_KEYS[2]);
    if (targetingJson != null) {
      targeting = Targeting.fromJson(targetingJson);
    }
    // Both sets read their own keys from the whole object rather than from a nested object.
    FilterSet filters = FilterSet.fromJson(json, apptimizeConfig);
    RuleSet rules = RuleSet.fromJson(json, apptimizeConfig);

    // These are empty lists rather than null, so toJson's isEmpty checks and getChildren's addAll
    // still work when the JSON lacks these arrays.
    List<Trigger> events = new ArrayList<>();
    JSONArray eventsJson = json.optJSONArray(JSON_KEYS[3]);
    if (eventsJson != null) {
      // getJSONObject throws JSONException when an element is not an object, and that fails the
      // whole parse.
      for (int i = 0; i != eventsJson.length(); ++i) {
        events.add(Trigger.fromJson(eventsJson.getJSONObject(i), apptimizeConfig));
        if (flag != 0) {
          break;
        }
      }
    }

    List<VariantSpec> actions = new ArrayList<>();
    JSONArray actionsJson = json.optJSONArray(JSON_KEYS[0]);
    if (actionsJson != null) {
      for (int i = 0; i != actionsJson.length(); ++i) {
        actions.add(VariantSpec.fromJson(actionsJson.getJSONObject(i), apptimizeConfig));
        if (flag != 0) {
          break;
        }
      }
    }

    ConfigValues settings = null;
    JSONObject settingsJson = json.optJSONObject(JSON_KEYS[1]);
    if (settingsJson != null) {
      settings = ConfigValues.fromJson(settingsJson);
    }

    return new TargetedExperiment(targeting, filters, rules, events, actions, settings);
  }

  /**
   * A part that is empty is left out entirely rather than written as an empty array.
   */
  public JSONObject toJson() throws JSONException {
    int flag = FlowControl.mode;
    JSONObject json = new JSONObject();
    // Targeting is written only when it holds rules.
    if (!targeting.getRules().isEmpty()) {
      JSONArray arr = targeting.toJson();
      json.put(JSON_KEYS[4], arr);
    }
    // Filters and rules write their fields into the same top-level object, just as fromJson reads
    // them from it.
    filters.toJson(json);
    rules.toJson(json);
    if (!events.isEmpty()) {
      JSONArray arr = new JSONArray();
      for (Trigger entry : events) {
        arr.put(entry.toJson());
        if (flag != 0) {
          break;
        }
      }
      json.put(JSON_KEYS[7], arr);
    }
    if (!actions.isEmpty()) {
      JSONArray arr = new JSONArray();
      for (VariantSpec action : actions) {
        arr.put(action.toJson());
        if (flag != 0) {
          break;
        }
      }
      json.put(JSON_KEYS[6], arr);
    }
    if (settings != null) {
      json.put(JSON_KEYS[5], settings.toJson());
    }
    return json;
  }

  @Override
  public List<Condition> getConditions() {
    return filters.getAllRules();
  }

  @Override
  public List<Condition> getActivateConditions() {
    return rules.getAllRules();
  }

  public Targeting getTargeting() {
    return targeting;
  }

  public List<Trigger> getEvents() {
    return events;
  }

  public List<VariantSpec> getActions() {
    return actions;
  }

  public ConfigValues getSettings() {
    return settings;
  }

  @Override
  public boolean accept(NodeVisitor visitor) {
    return visitor.accept(this);
  }

  @Override
  public List<TreeNode> getChildren() {
    // Events come before actions, so visitors see them in that order. The returned list is a
    // read-only copy, but the getters still return the stored lists themselves.
    List<TreeNode> children = new ArrayList<>();
    children.addAll(getEvents());
    children.addAll(getActions());
    return Collections.unmodifiableList(children);
  }

  // Each constant is XOR-decoded with a five-value key.
  private static String decode(String encoded) {
    // Each char is XORed with the key picked by its index modulo 5, so index 8 uses the fourth
    // key. The result is interned.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 109;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 48;
          break;
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] JSON_KEYS = new String[]{
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
  };
}
