/*
 * Pairs a message string with the argument array passed to its constructor.
 */
package com.apptimize;

class FormattedMessage {
    private String message;
    private Object[] args;

    public FormattedMessage(String message, Object[] args) {
        this.message = message;
        this.args = args;
    }
}
