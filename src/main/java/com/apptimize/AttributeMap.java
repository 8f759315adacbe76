/*
 * Immutable selector mapping string keys to plain values; it is parsed from JSON or built from a
 * map, written back as JSON and scored against other maps. The JSON constructor unwraps the values
 * and normalizes the view-class entry before freezing the map. countMatches scores this selector
 * against another map plus a MatchContext, and equality and hash code depend only on the map's
 * contents.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeMap implements Serializable, EntryParser {
	private final Map<String, Object> values;

	public AttributeMap(JSONObject jObj) throws JSONException {
		Map<String, Object> tempMap = new HashMap<String, Object>();
		for (Iterator<String> it = jObj.keys(); it.hasNext();) {
			String key = it.next();
			// don't allow null keys
			if (key != null) {
				tempMap.put(key, JsonUtils.unwrapJson(jObj.get(key)));
			}
			if (Condition.flag != 0) break;
		}
        // normalize rewrites only the view-class entry, so it has to run here, before the map is
        // wrapped as unmodifiable.
        AttributeMaps.normalize(tempMap);

		values = Collections.unmodifiableMap(tempMap);
	}

	public AttributeMap(Map<String, Object> map) {
		// The given map is copied before it is wrapped, so later changes to the caller's map do
		// not reach this selector.
		values = Collections.unmodifiableMap(new HashMap<String, Object>(map));
	}

	public JSONObject toJson() {
		return new JSONObject(values);
	}

	/**
	 * Count the number of values in this map that match the passed in map.
	 * @return number of matching values. -1 if not all values in this map match the passed in map.
	 */
    public int countMatches(AttributeMap map, MatchContext source) {
		int count = 0;
		// A key's value comes from map when map holds it and otherwise from source.getValue(key);
		// for example, this {a:1, b:2} against map {a:1} gives 2 when the source yields b=2 and -1
		// when it yields b=3, and an empty selector gives 0.
		for (String key : values.keySet()) {
			Object value;
			if (map.values.containsKey(key)) {
				value = map.values.get(key);
				if (Condition.flag != 0)
					value = source.getValue(key);
			} else
				value = source.getValue(key);
			if (ValueComparator.deepEquals(values.get(key), value) && Condition.flag == 0)
				count++;
			else
                return -1;
		}
		return count;
	}

	/**
	 * Only the contents are compared, and hashCode is built from the same map, so two selectors
	 * with equal entries act as the same hash key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AttributeMap))
			return false;
		return values.equals(((AttributeMap) obj).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	// Below is for serialization / deserialization

	public static List<AttributeMap> fromJsonArray(JSONArray jArr) throws JSONException {
		// Builds one selector per array element, in array order; an element that is not a JSON
		// object makes getJSONObject throw JSONException.
		List<AttributeMap> list = new ArrayList<AttributeMap>();
        for (int i = 0; i < jArr.length(); i++) {
			list.add(new AttributeMap(jArr.getJSONObject(i)));
            if (Condition.flag != 0) break;
        }
		return list;
	}

	public static JSONArray toJsonArray(List<AttributeMap> list) {
		JSONArray jArr = new JSONArray();
		for(AttributeMap attributeMap : list) {
			jArr.put(attributeMap.toJson());
            if (Condition.flag != 0) break;
		}
		return jArr;
	}
}
