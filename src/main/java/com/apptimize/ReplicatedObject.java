package com.apptimize;

public interface ReplicatedObject {
	void start();

	void stop();

	void reset();

	ValueSupplier<Long> stateChecksum();
}
