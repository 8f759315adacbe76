package com.apptimize;

/**
 * A code-block test: the app subclasses it and adds one public no-argument method per variant;
 * the library calls the method of the enrolled variant by name, or {@link #baseline()}.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
