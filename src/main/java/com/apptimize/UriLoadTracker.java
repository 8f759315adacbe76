/*
 * Coordinates threads waiting for a URI to finish loading with the thread that reports the load as
 * done. awaitLoad registers or reuses one CountDownLatch per URI and blocks on it. completeLoad
 * marks the URI done in pendingUris, removes its latch and releases it, so later waiters return at
 * once. Both touch the map and the set only while holding the instance lock, and they wait or
 * release outside it. The other methods use the shared Flags settings to report offline state,
 * cache response bodies and persist the set of completed URIs.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UriLoadTracker {

    /**
     * Shared owner that supplies settings, logs, cache, load listener and session.
     */
    final Flags flags;

    /**
     * Latches for URIs that a thread has waited on and that are not yet completed; completeLoad
     * removes each entry.
     */
    private final Map<URI, CountDownLatch> latchesByUri;
    /**
     * URIs already reported done by completeLoad. Entries are added here but never removed, and
     * flushPending persists them.
     */
    private final Set<URI> pendingUris;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Three entries, filled in slot order 0, 1, 2. The pass with step -1 fills slot 0, and the
        // pass with step 1 fills slot 2 and assigns the field.
        String[] decoded = new String[3];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        outer: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    // XORs one character per entry with a key chosen by its position modulo 5,
                    // then breaks out so that the outer check can see whether the buffer is
                    // finished.
                    while (pos < limit) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 44;
                                break;
                            case 1:
                                key = 77;
                                break;
                            case 2:
                                key = 36;
                                break;
                            case 3:
                                key = 33;
                                break;
                            default:
                                key = 66;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            nextStep = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    private UriLoadTracker(Flags flags) {
        this.flags = flags;
        this.latchesByUri = new HashMap<>();
        this.pendingUris = new HashSet<>();
    }

    /**
     * The uri argument is not consulted; the answer depends only on whether the current settings
     * are enabled.
     */
    public boolean isOffline(URI uri) {
        return !flags.settings.get().isEnabled();
    }

    public void awaitLoad(URI uri) {
        boolean alternateFlow = Flags.alternateFlow;
        CountDownLatch latch;
        synchronized(this) {
            latch = this.latchesByUri.get(uri);
            // A completed URI has no latch but is in the set, so the caller returns without
            // blocking.
            if(latch == null && this.pendingUris.contains(uri)) {
                return; // Already loaded: its latch was released and removed
            }
            // The first waiter creates the latch. Later waiters for the same URI share it, so a
            // single countDown frees them all.
            if(latch == null) {
                latch = new CountDownLatch(1);
                this.latchesByUri.put(uri, latch);
            }
        }
        flags.eventLog.log(strings[1], uri.toString());

        // await returns only after completeLoad counts this latch down to zero; the loop rechecks
        // the count after each return.
        while(latch.getCount() != 0L) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait even if the load is not done; the warning is logged
                // along with the exception.
                ApptimizeLog.logWarning(Flags.TAG, strings[0], e);
                Thread.currentThread().interrupt(); // the caller keeps the interrupt, and the wait ends
                if(alternateFlow) {
                    break;
                }
                return;
            }

        }

    }

    public void completeLoad(URI uri) {
        boolean alternateFlow = Flags.alternateFlow;
        CountDownLatch latch;
        synchronized(this) {
            // The URI is recorded as done before its latch is removed, inside the same lock. Any
            // later awaitLoad therefore sees it as done instead of creating a new latch that
            // nothing would release.
            this.pendingUris.add(uri);
            latch = this.latchesByUri.get(uri);
            this.latchesByUri.remove(uri);
        }
        // The latch is null when no thread waited. Counting it down outside the lock lets woken
        // waiters go on without competing for the lock.
        if(latch != null) {
            latch.countDown();
        }

        // Logs timing measured from flags.startTime(), tagged with the URI.
        flags.timingLog.log(strings[2], this.flags.startTime(), new Object[]{uri.toString()});
        if(alternateFlow) {
            FlowState.toggled = !FlowState.toggled;
        }
    }

    void storeResponse(URI uri, byte[] body) {
        // Stores the body when the URI is already cached, which refreshes the existing entry, or
        // when the settings allow caching. The listener is told only about bodies that were
        // stored.
        if(this.flags.cache.contains(uri) || this.flags.settings.get().allowsCaching()) {
            this.flags.cache.put(uri, body);
            this.flags.loadListener.onLoaded(uri);
        }

    }

    void flushPending() {
        // Persists the completed set when the settings are enabled, or when a session exists and
        // is no longer active. With a null session, only the enabled check applies.
        if(flags.settings.get().isEnabled() || (this.flags.session != null && !this.flags.session.isActive())) {
            this.flags.cache.persist(this.pendingUris);
        }
    }

    // Lets the owning class create instances.
    UriLoadTracker(Flags owner, AccessTag tag) {
        // Delegates to the private constructor; the tag argument is not stored.
        this(owner);
    }
}
