package com.apptimize;

import java.net.URI;

class UriRemovalTask extends Task2 {
    UriRemovalTask(UriStore outer, URI uri) {
        this.outer = outer;
        this.uri = uri;
    }

    @Override
    public void run() {
        outer.removeUri(uri);
    }

    final URI uri;
    final UriStore outer;
}
