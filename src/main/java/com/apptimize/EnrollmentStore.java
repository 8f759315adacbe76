package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The engine's record of enrollments: when the user was enrolled in each variant id of the current
 * config, and in which cycle the user last took part in it.
 */
class EnrollmentStore {
    private final Map<Long, Long> enrollmentTimes = new HashMap<>();
    private final Map<Long, Integer> participatedCycles = new HashMap<>();

    /** Keeps the ids the bundle enrolls: new ones get the current time, the others are dropped. */
    synchronized void update(CachedState tree) {
        if (tree == null) {
            return;
        }
        Set<Long> enrolled = tree.getEnrolledIds();
        enrollmentTimes.keySet().retainAll(enrolled);
        participatedCycles.keySet().retainAll(enrolled);
        long now = System.currentTimeMillis();
        for (Long id : enrolled) {
            if (!enrollmentTimes.containsKey(id)) {
                enrollmentTimes.put(id, now);
            }
        }
    }

    /** Marks participation; true when it is the first one in this cycle. */
    synchronized boolean enroll(long id, int cycle) {
        Integer previous = participatedCycles.put(id, cycle);
        return previous == null || previous != cycle;
    }

    synchronized Map<Long, Long> getEnrollmentTimes() {
        return Collections.unmodifiableMap(new HashMap<>(enrollmentTimes));
    }

    /** Whether the user has taken part in the given id. */
    synchronized boolean hasParticipated(long id) {
        return participatedCycles.containsKey(id);
    }
}
