package com.apptimize;

/**
 * Metadata that parses as JSON but breaks the model's own rules.
 */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
