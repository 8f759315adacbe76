package com.apptimize;

/**
 * What the hook handlers on another library's tracking calls (NamedEventHandler, MapEventHandler,
 * SourceTrackingHandler, AttributeSetterCallback) hand those calls to: the engine's event log and the session's
 * attribute store.
 */
class PropertyHost {
    final ExperimentEngine dispatcher;
    final ApptimizeSession attributeStore;

    PropertyHost(ApptimizeSession session) {
        this.attributeStore = session;
        this.dispatcher = session.getStore();
    }
}
