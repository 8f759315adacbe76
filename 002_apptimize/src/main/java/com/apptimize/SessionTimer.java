package com.apptimize;

public interface SessionTimer {
	void start();

	void stop();

	void reset();

	Checksum2<Long> elapsedTime();
}
