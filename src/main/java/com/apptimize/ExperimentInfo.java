package com.apptimize;

class ExperimentInfo {
    final TestVariant info;
    final boolean enabled;
    final String name;
    final String value;

	ExperimentInfo() {
		this.info = null;
		this.enabled = false;
		this.name = "";
        this.value = null;
	}

    ExperimentInfo(TestVariant info, boolean enabled, String name, String value) {
	    this.info = info;
	    this.enabled = enabled;
	    this.name = name;
	    this.value = value;
    }
}
