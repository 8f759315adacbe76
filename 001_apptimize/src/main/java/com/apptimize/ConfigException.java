package com.apptimize;

/**
 * Metadata that parses as JSON but breaks the model's own rules.
 */
public class ConfigException extends kq {
    public ConfigException(String message) {
        super(message);
    }
}
