package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in a tracked view tree that a child node derives its matches from:
 * a root (activity, fragment or owner view) or a view node.
 */
public interface ViewReference {
    ViewMatchSet getViewState();

    List<AttributeMap> getViewPath();

    // Writes back the saved values of the nodes that are not in originalNodes, recursively.
    void restoreRemovedNodes(boolean isTopLevel, Set<ViewReference> originalNodes);

    void collectNodes(Set<ViewReference> nodes);

    JSONObject toJson() throws JSONException;
}
