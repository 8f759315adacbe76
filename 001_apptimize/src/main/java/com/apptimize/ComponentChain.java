package com.apptimize;

import java.util.ArrayList;

class ComponentChain extends ArrayList<EntryParser> {
    final EntryParser rootComponent;
    final ActivityTracker tracker;

    ComponentChain(ActivityTracker tracker, EntryParser rootComponent) {
        this.tracker = tracker;
        this.rootComponent = rootComponent;
        this.add(rootComponent);
    }
}
