/*
 * Holds one pending update until two separate inputs have arrived: the session configuration from
 * setConfig and the server time from setServerTime. Each synchronized setter stores its values,
 * sets its readiness flag and calls tryDispatch, so whichever setter completes the pair posts an
 * UpdateTask of type UPDATE to the SDK store. The task reads the stored values back through the
 * static accessors. The event label posted with the task depends on the ThreadRunner mode at the
 * moment of dispatch. The readiness flags are never cleared, so any later call to either setter
 * posts another task.
 */
package com.apptimize;

class PendingUpdate {

    /**
     * Boxed, so they stay null until setConfig runs; the setter's primitive arguments are
     * autoboxed on assignment.
     */
    private Boolean flagFirst, flagSecond;
    private Long sessionId;
    private long sessionStart;
    private long serverTime;
    /**
     * The two readiness flags gate tryDispatch; each is set by one setter and neither is reset
     * afterwards.
     */
    private boolean timeReady = false;
    private boolean configReady = false;
    /**
     * Records whether setConfig was called on the main thread; it is not a value supplied by the
     * caller.
     */
    private boolean sampled;

    private static final String[] LOG_MESSAGES;

    // Decodes the XOR-masked string table.
    static {
        // Eight slots are filled in order: phase -1 reaches the default branch and fills slot 0,
        // phases 0 to 5 fill slots 1 to 6, and phase 6 fills slot 7, publishes the array and
        // exits.
        String[] decrypted = new String[8];
        int index = 0;
        String current = "";
        int phase = -1;

        main_loop: while (true) {
            int step = phase;
            char[] chars = current.toCharArray();
            int len = chars.length;
            int position = 0;
            boolean decoded = len > 1;

            while (true) {
                if (!decoded) {
                    int seg_pos = position;
                    // The XOR key cycles every five characters, chosen by the position modulo 5.
                    while (position < len) {
                        int seg_pos_adj;
                        switch (position % 5) {
                            case 0:
                                seg_pos_adj = 53;
                                break;
                            case 1:
                                seg_pos_adj = 74;
                                break;
                            case 2:
                                seg_pos_adj = 11;
                                break;
                            case 3:
                                seg_pos_adj = 50;
                                break;
                            default:
                                seg_pos_adj = 22;
                                break;
                        }
                        chars[seg_pos] = (char) (chars[seg_pos] ^ seg_pos_adj);
                        position++;
                        if (len != 0) {
                            break;
                        }
                        seg_pos = len;
                    }
                    decoded = true;
                    continue;
                }
                if (len <= position) {
                    String processed = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decrypted[index] = processed;
                            index = 2;
                            current = "";
                            phase = 1;
                            continue main_loop;

                        case 1:
                            decrypted[index] = processed;
                            index = 3;
                            current = "";
                            phase = 2;
                            continue main_loop;

                        case 2:
                            decrypted[index] = processed;
                            index = 4;
                            current = "";
                            phase = 3;
                            continue main_loop;

                        case 3:
                            decrypted[index] = processed;
                            index = 5;
                            current = "";
                            phase = 4;
                            continue main_loop;

                        case 4:
                            decrypted[index] = processed;
                            index = 6;
                            current = "";
                            phase = 5;
                            continue main_loop;

                        case 5:
                            decrypted[index] = processed;
                            index = 7;
                            current = "";
                            phase = 6;
                            continue main_loop;

                        case 6:
                            decrypted[index] = processed;
                            LOG_MESSAGES = decrypted;
                            break main_loop;

                        default:
                            decrypted[index] = processed;
                            index = 1;
                            current = "";
                            phase = 0;
                            continue main_loop;
                    }
                }
                decoded = false;
            }
        }
    }

    /**
     * Private, so other classes create instances through the marker constructor at the end of the
     * class.
     */
    private PendingUpdate() {
    }

    public synchronized void setConfig(long sessionStart, Long sessionId, boolean flagFirst, boolean flagSecond) {
        // The message joins the session start and both flags with labels from the table; the
        // session id is not logged.
        TraceLogger.logMessage(LOG_MESSAGES[2] + sessionStart + LOG_MESSAGES[3] + flagFirst + LOG_MESSAGES[4] + flagSecond);
        sampled = AppUtils.isOnMainThread();
        this.sessionStart = sessionStart;
        this.sessionId = sessionId;
        this.flagFirst = flagFirst;
        this.flagSecond = flagSecond;
        configReady = true;
        tryDispatch();
    }

    public synchronized void setServerTime(long serverTime) {
        // The server time is logged between two table entries before it is stored.
        TraceLogger.logMessage(LOG_MESSAGES[1] + serverTime + LOG_MESSAGES[0]);
        this.serverTime = serverTime;
        timeReady = true;
        tryDispatch();
    }

    private synchronized void tryDispatch() {
        // Both flags must be set; while only one input has arrived this does nothing, and the
        // other setter's later call runs the check again.
        if (configReady && timeReady) {
            Apptimize.sdkContext.ensureInitialized();

            final String eventEntry;
            // Three-way choice of label: mode ON picks entry 7, DEBUG picks entry 6, and any other
            // mode picks entry 5.
            if (ThreadRunner.mode == Mode.ON) {
                eventEntry = LOG_MESSAGES[7];
            }
            else if (ThreadRunner.mode == Mode.DEBUG) {
                eventEntry = LOG_MESSAGES[6];
            }
            else {
                eventEntry = LOG_MESSAGES[5];
            }

            // The post happens while this object's lock is held, because tryDispatch is reached
            // only from the synchronized setters; passing this instance lets the task read the
            // fields through the accessors below.
            Apptimize.sdkContext.getStore().post(EventType.UPDATE, new UpdateTask(this, eventEntry));
        }
    }

    // Static accessors used by the dispatched update task.
    static boolean isSampled(PendingUpdate update) {
        return update.sampled;
    }

    static long getSessionStart(PendingUpdate update) {
        return update.sessionStart;
    }

    static long getServerTime(PendingUpdate update) {
        return update.serverTime;
    }

    static Long getSessionId(PendingUpdate update) {
        // Returns null if setConfig has not run yet or was given a null id.
        return update.sessionId;
    }

    static Boolean getFlagFirst(PendingUpdate update) {
        // Null until setConfig has run; the same holds for getFlagSecond.
        return update.flagFirst;
    }

    static Boolean getFlagSecond(PendingUpdate update) {
        return update.flagSecond;
    }

    // Package-visible constructor; the marker argument is unused.
    PendingUpdate(SyntheticAccessMarker marker) {
        // Delegates to the private constructor, so every field keeps its default until a setter
        // runs.
        this();
    }
}
