package com.apptimize;

import java.net.URI;

/** Calls back into the transport with a fixed URI. */
class UriRunnable implements Runnable {
    final SocketTransport transport;
    final URI uri;

    UriRunnable(SocketTransport transport, URI uri) {
        this.transport = transport;
        this.uri = uri;
    }

    @Override
    public void run() {
        SocketTransport.access$100(transport, this.uri, null);
    }
}
