/*
 * Contract for objects that report whether they are ready and enabled.
 */
package com.apptimize;

public interface Enableable {

    public boolean isReady();

    public boolean isEnabled();


}
