package com.apptimize;

import java.util.Comparator;

/** Orders threads by name, then by id, so that each thread has its own place in a sorted map. */
class ThreadOrderComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread first, Thread second) {
        int byName = String.valueOf(first.getName()).compareTo(String.valueOf(second.getName()));
        if (byName != 0) {
            return byName;
        }
        return Long.compare(first.getId(), second.getId());
    }
}
