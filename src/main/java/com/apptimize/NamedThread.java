package com.apptimize;

/**
 * A thread that carries the given name.
 */
class NamedThread extends Thread {
    NamedThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
