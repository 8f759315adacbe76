/*
 * Collects a config callback and a server-time callback, in either order, and once both have
 * arrived posts an UPDATE SessionEventTask to the SDK store, tagged with a mode name picked from
 * ThreadRunner.mode. The ready flags are never cleared, so every later call to either callback
 * posts again with the newest values. The static accessors read fields of a given instance for
 * that task.
 */
package com.apptimize;

/**
 * Posts an event once both the config and the server time have been set.
 */
class SessionState {

    private boolean configReady = false;
    private boolean timeReady = false;
    private long sessionId;
    private Long sessionTime;
    private long serverTime;
    /**
     * Null until onConfigReceived runs.
     */
    private Boolean tracked;
    private Boolean enabled;
    private boolean initTime;

    private static final String[] MODE_NAMES = new String[]{decode(""), decode(""), decode("")};

    private SessionState() {}

    // Decodes the obfuscated string constants.
    private static String decode(String value) {
        // XORs each character with one of five fixed keys chosen by its index modulo 5, so indexes
        // 0 and 5 share a key, then interns the result.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public synchronized void onConfigReceived(long sessionId, Long sessionTime, boolean enabled, boolean tracked) {
        // Records whether the config callback ran on the main thread.
        this.initTime = AppUtils.isOnMainThread();
        this.sessionId = sessionId;
        this.sessionTime = sessionTime;
        this.enabled = enabled;
        this.tracked = tracked;
        configReady = true;
        notifyIfReady();
    }

    public synchronized void onServerTime(long serverTime) {
        this.serverTime = serverTime;
        timeReady = true;
        notifyIfReady();
    }

    private synchronized void notifyIfReady() {
        // Example: a config arriving first does nothing while timeReady is false; the later server
        // time then posts.
        if (!configReady || !timeReady) return;

        String modeName;
        // ON and DEBUG get their own names; any other mode takes the third.
        if (ThreadRunner.mode == Mode.ON) {
            modeName = MODE_NAMES[0];
        } else if (ThreadRunner.mode == Mode.DEBUG) {
            modeName = MODE_NAMES[1];
        } else {
            modeName = MODE_NAMES[2];
        }

        Apptimize.sdkContext.getStore().post(EventType.UPDATE, new SessionEventTask(this, modeName));
    }

    // Accessors used by the posted SessionEventTask.
    static long getSessionId(SessionState state) {
        return state.sessionId;
    }

    static Long getSessionTime(SessionState state) {
        return state.sessionTime;
    }

    static long getServerTime(SessionState state) {
        return state.serverTime;
    }

    static boolean isInitTime(SessionState state) {
        return state.initTime;
    }

    static Boolean isEnabled(SessionState state) {
        return state.enabled;
    }

    static Boolean isTracked(SessionState state) {
        return state.tracked;
    }
}
