package com.apptimize;

/**
 * Supplies the values a selector compares against when a key is not in the matched selector.
 */
public interface MatchContext {
    Object getValue(String key);
}
