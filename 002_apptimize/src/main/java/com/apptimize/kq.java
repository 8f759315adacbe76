package com.apptimize;

/** xz's name for a metadata parse failure; ConfigException is its one kind. */
class kq extends Exception {
    kq(String message) {
        super(message);
    }
}
