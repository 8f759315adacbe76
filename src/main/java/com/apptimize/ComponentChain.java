/*
 * A list of attribute maps that begins with the root component added at construction, kept
 * together with its view tracker.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentChain extends ArrayList<AttributeMap> {
    final AttributeMap rootComponent;
    final ViewTracker tracker;

    ComponentChain(ViewTracker tracker, AttributeMap rootComponent) {
        this.tracker = tracker;
        this.rootComponent = rootComponent;
        this.add(rootComponent);
    }
}
