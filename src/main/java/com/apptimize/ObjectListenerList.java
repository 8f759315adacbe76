package com.apptimize;

/**
 * A fragment-like object's scope list under the name {@link ActivityTracker} gives it.
 */
class ObjectListenerList extends ComponentChain {
    ObjectListenerList(ViewTracker tracker, AttributeMap rootComponent) {
        super(tracker, rootComponent);
    }
}
