package com.apptimize;

import java.util.List;

/**
 * The experiment store as the view tracker uses it: the path entries of the running variants, the scopes
 * (selector lists of activities, fragments and owner views) that are shown or hidden, and change callbacks.
 */
public interface BindingStore {
    List<PathEntry> getAll();

    void bind(List<AttributeMap> scope);

    void unbind(List<AttributeMap> scope);

    CachedState getState();

    // The callback runs after each change of the store's content.
    void addCallback(SdkTask callback);
}
