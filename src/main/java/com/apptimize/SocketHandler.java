package com.apptimize;

/**
 * Told what happens on a socket connection.
 */
interface SocketHandler {
    void onConnect();

    void onMessage(String message);

    void onDisconnect();

    void onError(Exception e);

    /** A failure with a known cause, described by the message. */
    default void onFailure(int code, String message) {
        onError(new java.io.IOException(message));
    }

    default void onFailure(Exception e) {
        onError(e);
    }
}
