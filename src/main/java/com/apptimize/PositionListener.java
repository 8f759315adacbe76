package com.apptimize;

/**
 * Callback receiving an object together with a position.
 */
public interface PositionListener {

    /**
     * @param data Object at the position
     * @param position Position of the object
     */
    void onPositionSelected(Object data, int position);
}
