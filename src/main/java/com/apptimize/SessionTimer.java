package com.apptimize;

public interface SessionTimer {
	void start();

	void stop();

	void reset();

	ValueSupplier<Long> elapsedTime();
}
