package com.apptimize;

import java.lang.reflect.Method;

/**
 * The node kept for one tracked view.
 */
public interface TrackedViewNode extends ViewReference {
    // Update the state and collect the children of a new node.
    void initialize();

    // Update the state, re-collect the children and restore the ones that left.
    void refresh();

    void rebind(ViewReference stateProvider, Integer index);

    void lock();

    void updateState();

    void onPropertySet(ViewProperty key, Method sdkMethod);

    void applyPendingPrimary();

    void applyPendingSecondary();
}
