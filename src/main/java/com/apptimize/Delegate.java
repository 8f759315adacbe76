package com.apptimize;

/**
 * Receives the live editor's messages that the channel ({@link EditorChannel#handleMessage}) routes by type, under
 * the names that EventManager's {@link Listener} gives them; the view tracker hands its own delegate to the channel
 * (ViewTracker.getDelegate).
 */
public interface Delegate extends Listener {
}
