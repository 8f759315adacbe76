package com.apptimize;

/**
 * Told by {@link MetadataEvaluator} (and {@link ReportHandler}) of the settings the metadata hands on: an
 * {@link ActivationHandler} under the name those callers use.
 */
interface EventReporter extends ActivationHandler {
    default void report(ConfigValues settings) {
        handle(settings);
    }
}
