/*
 * Sends each message to two places: the local debug log with a fixed prefix, and the LogSink
 * together with the session's log context. log always does both. logUnlessSuppressed first asks
 * the sink whether it is suppressed and, if so, does nothing.
 */
package com.apptimize;

/**
 * Adds session context to log messages.
 */
public class LogWrapper {

    /**
     * Entries 2 and 3 serve log, and 0 and 1 serve logUnlessSuppressed. In each pair, the first is
     * the local prefix and the second is the sink's first argument.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };

    private SessionInfo sessionInfo;
    private LogSink logger;

    static final String tag = LogWrapper.class.getSimpleName();

    LogWrapper(final SessionInfo sessionInfo, final LogSink logger) {
        this.sessionInfo = sessionInfo;
        this.logger = logger;
    }

    // Strings are stored XOR-masked and unmasked on class load.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void log(String message, Object... args) {
        ApptimizeLog.logLocalDebug(tag, strings[2] + message);
        // args is not spread into the array, so the sink always receives a two-element array: the
        // message, then the whole argument array.
        logger.log(strings[3], sessionInfo.getLogContext(), new Object[]{message, args});
    }

    public void logUnlessSuppressed(String message, Object... args) {
        if (!logger.isSuppressed()) {
            ApptimizeLog.logLocalDebug(tag, strings[0] + message);
            logger.log(strings[1], sessionInfo.getLogContext(), new Object[]{message, args});
        }
    }
}
