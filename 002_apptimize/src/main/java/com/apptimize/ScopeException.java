package com.apptimize;

class ScopeException extends Exception {
    final ActivityListener3 owner;
    private ScopeException(ActivityListener3 owner) {
        this.owner = owner;
    }
}
