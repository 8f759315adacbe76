package com.apptimize;

/**
 * The scopes of the attribute store (PropertyBag): each qualifies its keys with its own prefix.
 * Every qualified key starts with the QUALIFIER prefix.
 */
enum AttributeKey {
    QUALIFIER("$"),
    DEFAULT("$d."),
    USER_ATTRIBUTES("$ua."),
    APP_ATTRIBUTES("$aa."),
    CUSTOM_ATTRIBUTES("$ca."),
    ENROLLMENT_REPORTS("$er."),
    USER_SESSION("$us."),
    USER_EVENTS("$ue."),
    USER_METRICS("$um."),
    USER_COHORTS("$uc."),
    NAMED_EVENT("$ne.");

    private final String prefix;

    AttributeKey(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    // the key without this scope's prefix, or null if the key is not in this scope
    String getUnqualifiedKey(String qualifiedKey) {
        if (qualifiedKey == null || !qualifiedKey.startsWith(prefix)) {
            return null;
        }
        return qualifiedKey.substring(prefix.length());
    }
}
