package com.apptimize;

/**
 * What the hook handlers on another library's tracking calls (NamedEventHandler, MapEventHandler,
 * SourceTrackingHandler, AttributeSetterCallback) hand those calls to: the engine's event log and the session's
 * attribute store.
 */
class PropertyHost {
    final ExperimentManager3 dispatcher;
    final ExperimentManager2 attributeStore;

    PropertyHost(ExperimentManager2 session) {
        this.attributeStore = session;
        this.dispatcher = session.getStore();
    }
}
