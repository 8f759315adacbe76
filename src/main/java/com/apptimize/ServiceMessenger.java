/*
 * Abstract messaging contract: send messages, optionally waiting for a connection, broadcast
 * checksums to callbacks, test thread ownership and replay named calls.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

public abstract class ServiceMessenger {

    abstract Messenger getMessenger();

    abstract void sendMessage(Message message);

    abstract void sendMessageOptional(Message message, boolean waitIfNotConnected);

    abstract void broadcastChecksum(String key, ValueSupplier<Long> callback);

    abstract boolean ownsThread(long threadId);

    abstract void replayCall(String name, String method, Object... args);

}
