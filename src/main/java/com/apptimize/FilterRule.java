package com.apptimize;

/**
 * A filter rule handed to the filtered and query request builders.
 */
public interface FilterRule {
}
