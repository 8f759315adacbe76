/*
 * Holder with final fields for an experiment's variant, enabled flag, name and value; the
 * no-argument form gives a disabled entry with an empty name.
 */
package com.apptimize;

class ExperimentInfo {
    final TestVariant variant;
    final boolean enabled;
    final String name;
    final String value;

	ExperimentInfo() {
		this.variant = null;
		this.enabled = false;
		this.name = "";
        this.value = null;
	}

    ExperimentInfo(TestVariant variant, boolean enabled, String name, String value) {
	    this.variant = variant;
	    this.enabled = enabled;
	    this.name = name;
	    this.value = value;
    }
}
