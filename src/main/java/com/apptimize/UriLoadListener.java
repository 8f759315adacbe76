package com.apptimize;

import java.net.URI;

/**
 * Told of each resource that the resource loader has stored.
 */
interface UriLoadListener {
    void onLoaded(URI uri);
}
