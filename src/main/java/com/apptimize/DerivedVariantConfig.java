package com.apptimize;

/** Marks a value that a variant derives rather than sets by name: a code-block test's method ({@link TestDefinition}). */
interface DerivedVariantConfig {
}
