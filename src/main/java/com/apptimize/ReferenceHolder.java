package com.apptimize;

/**
 * Holds a reference until a {@link ClearReferenceTask} clears it.
 */
class ReferenceHolder {
    Object reference;
}
