/*
 * Task that opens a connection and turns each failure into a callback. Known network errors reach
 * onFailure with a code of 0 and a fixed message, while any other exception is passed to onFailure
 * as is. The nine messages are decoded once into a static table when the class loads. A runtime
 * exception thrown while handling a failure is logged and swallowed, so the task itself does not
 * throw.
 */
package com.apptimize;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

class ConnectionErrorTask extends SdkTask {
    /**
     * Entries are picked by fixed index, not in order; for example a SocketException logs entry 1
     * but reports entry 5.
     */
    static private final String[] logMessages;

    static {
        String[] messages = new String[9];
        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        messages[3] = decode("");
        messages[4] = decode("");
        messages[5] = decode("");
        messages[6] = decode("");
        messages[7] = decode("");
        messages[8] = decode("");
        logMessages = messages;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position, so index 6 uses 78 (6 % 5 = 1) and index 9 falls to
            // the default, 91.
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded message share one pooled String instance with any equal
        // string.
        return new String(chars).intern();
    }

    ConnectionErrorTask(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            try {
                this.connection.openConnection();
            } catch (ConnectException e) {
                connection.callback.onFailure(0, logMessages[0]);
            } catch (SocketException e) {
                ApptimizeLog.logLocalDebug(Connection.TAG, logMessages[1], e);
                connection.callback.onFailure(0, logMessages[5]);
            } catch (EOFException e) {
                ApptimizeLog.logLocalWarning(Connection.TAG, logMessages[6]);
                connection.callback.onFailure(0, logMessages[7]);
            } catch (SSLException e) {
                ApptimizeLog.logLocalDebug(Connection.TAG, logMessages[4], e);
                connection.callback.onFailure(0, logMessages[2]);
            } catch (Exception e) {
                ApptimizeLog.logLocalDebug(Connection.TAG, logMessages[8], e);
                connection.callback.onFailure(e);
            }
        } catch (RuntimeException e) {
            ApptimizeLog.logForcedLocalError(Connection.TAG, logMessages[3], e);
        }

    }

    final Connection connection;
}
