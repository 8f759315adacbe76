/*
 * Checks JsonUtils conversions between org.json values and Java collections. toMap turns JSON
 * integers into Long, keeps doubles and strings, maps JSON null to a present key with a null
 * value, and nests lists and maps. toJsonObject goes the other way, and together they round-trip a
 * map. A null key is refused, getTypedMap filters by value type, and jsonEquals compares JSON with
 * Java values, taking list order into account.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void jsonBecomesJavaValuesWithLongsListsMapsAndNulls() throws Exception {
        JSONObject json = new JSONObject("{\"n\":7,\"d\":1.5,\"s\":\"x\",\"z\":null,"
                + "\"list\":[1,{\"k\":true}],\"obj\":{\"inner\":2}}");

        Map<Object, Object> map = JsonUtils.toMap(json);

        // The integer 7 comes back as Long 7L. Comparing it with an Integer would fail, because
        // equals is type-sensitive.
        assertEquals(7L, map.get("n"));
        assertEquals(1.5, map.get("d"));
        assertEquals("x", map.get("s"));
        // The key stays in the map even though its value is null.
        assertTrue(map.containsKey("z"));
        assertNull(map.get("z"));
        List<?> list = (List<?>) map.get("list");
        assertEquals(1L, list.get(0));
        assertEquals(Collections.singletonMap("k", true), list.get(1));
        assertEquals(Collections.singletonMap("inner", 2L), map.get("obj"));
    }

    @Test
    public void javaMapRoundTripsThroughJson() throws Exception {
        Map<String, Object> inner = new HashMap<>();
        inner.put("flag", false);
        Map<String, Object> map = new HashMap<>();
        map.put("count", 3L);
        map.put("names", Arrays.asList("a", "b"));
        map.put("inner", inner);

        JSONObject json = JsonUtils.toJsonObject(map);

        assertTrue(json.get("names") instanceof JSONArray);
        assertTrue(json.get("inner") instanceof JSONObject);
        // The round trip is equal because the original map already uses the forms toMap produces:
        // Long, Boolean, List and Map.
        assertEquals(map, JsonUtils.toMap(json));
    }

    @Test(expected = NullPointerException.class)
    public void nullKeyIsRefused() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put(null, 1);
        // Converting a map with a null key must throw NullPointerException.
        JsonUtils.toJsonObject(map);
    }

    @Test
    public void typedMapKeepsOnlyValuesOfTheType() throws Exception {
        JSONObject json = new JSONObject("{\"outer\":{\"a\":\"one\",\"b\":2,\"c\":\"three\"}}");

        Map<String, String> strings = JsonUtils.getTypedMap("outer", json, String.class);

        // The value 2 is not a String, so "b" is dropped and two of the three entries remain.
        assertEquals(2, strings.size());
        assertEquals("one", strings.get("a"));
        assertEquals("three", strings.get("c"));
        // A key that is missing gives an empty map, not null.
        assertTrue(JsonUtils.getTypedMap("missing", json, String.class).isEmpty());
    }

    @Test
    public void jsonEqualsComparesJsonWithJavaValues() throws Exception {
        JSONObject json = new JSONObject("{\"a\":1,\"b\":[1,2]}");
        Map<String, Object> same = new HashMap<>();
        same.put("a", 1L);
        same.put("b", Arrays.asList(1L, 2L));
        Map<String, Object> other = new HashMap<>(same);
        other.put("b", Arrays.asList(2L, 1L));

        assertTrue(JsonUtils.jsonEquals(json, same));
        // The lists hold the same numbers in a different order, so order decides inequality here.
        assertFalse(JsonUtils.jsonEquals(json, other));
        // JSON null counts as equal to Java null.
        assertTrue(JsonUtils.jsonEquals(JSONObject.NULL, null));
    }
}
