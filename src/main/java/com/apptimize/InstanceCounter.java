package com.apptimize;

/** Count of bridge instances made while the verbose checks are on. */
class InstanceCounter {
    static int count;
}
