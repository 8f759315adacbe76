package com.apptimize;

/**
 * Told whether the hub granted this process the active slot (code 4) or refused it (code 5).
 */
public interface Subscriber {
    void onConnected();

    void onDisconnected();
}
