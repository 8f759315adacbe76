package com.apptimize;

/**
 * The live editor channel as the view tracker sees it: it takes the delegate for the editor's messages.
 */
public interface DelegateHost {
    void setDelegate(Delegate delegate);
}
