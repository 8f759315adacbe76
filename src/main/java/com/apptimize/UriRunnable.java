package com.apptimize;

import java.net.URI;

/** Calls back into the transport with a fixed URI. */
class UriRunnable implements Runnable {
    final SocketConnection transport;
    final URI uri;

    UriRunnable(SocketConnection transport, URI uri) {
        this.transport = transport;
        this.uri = uri;
    }

    @Override
    public void run() {
        transport.connect();
    }
}
