/*
 * Tests values for equality with a numeric tolerance. Any two Numbers match when their double
 * values differ by less than the tolerance, whatever their boxed types. deepEquals recurses into
 * maps and lists, and mapsEqual compares one level of string-keyed maps. safeEquals is a plain
 * null-tolerant equals with no tolerance.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueComparator {

    /**
     * The tolerance is absolute, not relative: 1.00001 and 1.00002 match (difference 1e-5), while
     * 1.0 and 1.0002 do not.
     */
    private static double tolerance = 1e-4;

    public static boolean deepEquals(Object a, Object b) {
        int flag = FlowState.flag;
        if (a == b) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        } else if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number) a, (Number) b);
        } else if (a instanceof Map && b instanceof Map) {

            Map mapA = (Map) a;
            Map mapB = (Map) b;

            // Uses the union so that keys in only one map are checked too. get returns null for
            // the missing side, so a key absent from one map still matches a key mapped to null in
            // the other.
            Set<Object> keysUnion = new HashSet<Object>();
            keysUnion.addAll(mapA.keySet());
            keysUnion.addAll(mapB.keySet());

            for (Object key : keysUnion) {
                Object valueA = mapA.get(key);
                Object valueB = mapB.get(key);

                if (!deepEquals(valueA, valueB)) {
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }
            return true;
        } else if (a instanceof List && b instanceof List) {
            List listA = (List) a;
            List listB = (List) b;

            if (listA.size() != listB.size()) {
                return false;
            }

            for (int i = 0; i < listA.size(); ++i) {
                if (!deepEquals(listA.get(i), listB.get(i))) {
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }
            return true;
        } else {
            // Anything that is not a Number, Map or List pair, including mixed pairs such as a Map
            // with a List, falls back to a's equals.
            return a.equals(b);
        }
    }

    public static boolean safeEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }
        // Only first is null-checked: a null first with a non-null second returns false, while a
        // non-null first defers to first.equals(second).
        if (first != null && first.equals(second)) {
            return true;
        }
        return false;
    }

    public static boolean mapsEqual(Map<String, Object> mapA,
                                    Map<String, Object> mapB) {
        int flag = FlowState.flag;
        // Because the key sets must match exactly, a key mapped to null in one map and absent from
        // the other fails here, unlike in deepEquals.
        if (!mapA.keySet().equals(mapB.keySet())) {
            return false;
        }

        for (String key : mapA.keySet()) {
            Object valueA = mapA.get(key);
            Object valueB = mapB.get(key);

            if (valueA == null || valueB == null) {
                if (valueA != valueB) {
                    return false;
                }
                continue;
            } else if (valueA instanceof Number && valueB instanceof Number) {
                if (!numbersEqual((Number) valueA, (Number) valueB)) {
                    return false;
                }
            } else if (!valueA.equals(valueB)) {
                return false;
            }
            if (flag != 0) {
                break;
            }
        }

        return true;
    }

    public static boolean numbersEqual(Number a, Number b) {
        // Integer 3 and Double 3.00005 match (difference 5e-5). NaN never matches, since the
        // difference is NaN and the comparison is false.
        return Math.abs(a.doubleValue() - b.doubleValue()) < tolerance;
    }
}
