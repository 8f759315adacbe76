/*
 * A functional interface, so any lambda taking an object and an int can implement it.
 */
package com.apptimize;

public interface ValueCallback {

    void accept(Object uniquifiedName, int value);

}
