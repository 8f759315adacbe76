/*
 * Exercises PropertyBag under Robolectric. merge returns true only when a scoped value really
 * changes, and each scope keeps its own keys. The second test also checks that removeByScope
 * clears one scope only and that readonlyView counts the keys of the scopes that remain.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attribute store behind user/app attributes: scopes, change detection, clearing. */
@RunWith(RobolectricTestRunner.class)
public class AttributesTest {

    private static Map<String, Object> map(String key, Object value) {
        // A HashMap accepts the null value the test uses to remove an attribute.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void mergeReportsOnlyRealChanges() {
        PropertyBag bag = new PropertyBag();
        assertTrue(bag.merge(AttributeKey.USER_ATTRIBUTES, map("age", 30)));
        // the same number in another boxing is no change
        assertFalse(bag.merge(AttributeKey.USER_ATTRIBUTES, map("age", 30.0)));
        // Going from 30 to 31 is a real change, so merge reports true.
        assertTrue(bag.merge(AttributeKey.USER_ATTRIBUTES, map("age", 31)));
        // a null value removes the attribute
        assertTrue(bag.merge(AttributeKey.USER_ATTRIBUTES, map("age", null)));
        assertNull(bag.getScoped(AttributeKey.USER_ATTRIBUTES, "age"));
        // Removing an attribute that is already absent reports no change.
        assertFalse(bag.merge(AttributeKey.USER_ATTRIBUTES, map("age", null)));
    }

    @Test
    public void scopesKeepTheirOwnKeys() {
        PropertyBag bag = new PropertyBag();
        bag.merge(AttributeKey.USER_ATTRIBUTES, map("plan", "gold"));
        bag.merge(AttributeKey.APP_ATTRIBUTES, map("plan", "free"));
        bag.merge(AttributeKey.ENROLLMENT_REPORTS, map("7", 1));
        assertEquals(map("plan", "gold"), bag.getUnqualified(AttributeKey.USER_ATTRIBUTES));
        assertEquals("free", bag.getScoped(AttributeKey.APP_ATTRIBUTES, "plan"));

        bag.removeByScope(AttributeKey.USER_ATTRIBUTES);
        assertEquals(Collections.emptyMap(), bag.getUnqualified(AttributeKey.USER_ATTRIBUTES));
        assertEquals(map("plan", "free"), bag.getUnqualified(AttributeKey.APP_ATTRIBUTES));
        // The two keys left are the app-scoped "plan" and the enrollment report "7".
        assertEquals(2, bag.readonlyView().size());
        // every stored key is qualified, so the unqualified filter finds none
        assertTrue(bag.filter(PropertyBag.createFilter()).isEmpty());
    }
}
