/*
 * An unchecked exception that carries another throwable as its cause, or none.
 */
package com.apptimize;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException() {
    }

    public WrappedRuntimeException(Throwable tr) {
        super(tr);
    }
}
