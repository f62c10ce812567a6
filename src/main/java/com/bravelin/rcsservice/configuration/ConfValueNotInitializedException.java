package com.bravelin.rcsservice.configuration;

/**
 * Exception class to notify the invoker about the exception raised by
 * reading specific configuration parameter from database
 */

public class ConfValueNotInitializedException extends RuntimeException {

    public ConfValueNotInitializedException() {
        super();
    }

    /**
     * Unchecked, so code that reads configuration values does not have to declare it.
     */
    public ConfValueNotInitializedException(String param) {
        super("Configuration value has not been initialized: " + param);
    }
}
