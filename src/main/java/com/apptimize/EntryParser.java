package com.apptimize;

/**
 * An entry handed to the event log through {@link ExperimentEngine#addAttributes}.
 */
interface EntryParser {
}
