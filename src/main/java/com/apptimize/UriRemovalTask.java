/*
 * Task that removes the stored URI from the URI store when run.
 */
package com.apptimize;

import java.net.URI;

class UriRemovalTask extends SdkTask {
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
