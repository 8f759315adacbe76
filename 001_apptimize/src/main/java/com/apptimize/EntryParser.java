package com.apptimize;

/**
 * An entry handed to the event log through {@link ExperimentManager3#addAttributes}.
 */
interface EntryParser {
}
