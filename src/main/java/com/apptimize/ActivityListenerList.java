package com.apptimize;

/**
 * An activity's scope list under the name {@link ActivityTracker} gives it.
 */
class ActivityListenerList extends ComponentChain {
    ActivityListenerList(ViewTracker tracker, AttributeMap rootComponent) {
        super(tracker, rootComponent);
    }
}
