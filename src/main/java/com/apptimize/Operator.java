/*
 * Maps each targeting operator to its name in the JSON rule, both ways. fromString falls back to
 * UNRECOGNIZED for unknown names.
 */
package com.apptimize;

// Operators of a targeting Condition; toString() gives the name used in the JSON rule.
enum Operator {
    EQUALS("eq"),
    NOT_EQUALS("neq"),
    MATCHES("matches"),
    NOT_MATCHES("notMatches"),
    GREATER_THAN("gt"),
    GREATER_OR_EQUAL("gte"),
    LESS_THAN("lt"),
    LESS_OR_EQUAL("lte"),
    IS_TRUE("isTrue"),
    IN_LIST("in"),
    NOT_IN_LIST("notIn"),
    INTERSECTS("intersects"),
    MAP_AT_LEAST("mapAtLeast"),
    AND("and"),
    OR("or"),
    NOT("not"),
    IS_UNDEFINED("isNull"),
    IS_DEFINED("isNotNull"),
    LOOKUP_IS_NULL("valueMissing"),
    LOOKUP_IS_NOT_NULL("valuePresent"),
    HAS_KEY("hasKey"),
    MISSING_KEY("lacksKey"),
    VALID_OPERATOR("knownOperator"),
    INVALID_OPERATOR("unknownOperator"),
    UNRECOGNIZED("unknown");

    private final String wireName;

    Operator(String wireName) {
        this.wireName = wireName;
    }

    /**
     * Linear, case-sensitive scan: "gte" gives GREATER_OR_EQUAL, while "GTE", null or any unlisted
     * name gives UNRECOGNIZED.
     */
    static Operator fromString(String name) {
        for (Operator operator : values()) {
            // UNRECOGNIZED is skipped in the match, yet its own name "unknown" still ends up at
            // UNRECOGNIZED through the fallback.
            if (operator != UNRECOGNIZED && operator.wireName.equals(name)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }

    @Override
    public String toString() {
        return wireName;
    }
}
