package com.apptimize;

/**
 * Told what happens on a socket connection.
 */
interface SocketHandler {
    void onConnect();

    void onMessage(String message);

    void onDisconnect();

    void onError(Exception e);
}
