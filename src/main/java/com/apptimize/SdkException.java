/*
 * Checked exception that carries only a message string.
 */
package com.apptimize;

@SuppressWarnings("serial")
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
