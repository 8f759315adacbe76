package com.apptimize;

import java.io.IOException;

/**
 * A connection that ConnectionErrorTask opens on its own thread; a failure to open goes to the callback.
 */
abstract class Connection {
    static final String TAG = Connection.class.getSimpleName();

    final SocketHandler callback;

    Connection(SocketHandler callback) {
        this.callback = callback;
    }

    abstract void openConnection() throws IOException;
}
