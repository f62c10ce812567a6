package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

/**
 * Thrown when an optional part of a response, such as the SMS policy, is missing or unusable.
 */
public class AutoConfOpsOptionalException extends Exception {

    public AutoConfOpsOptionalException(String message) {
        super(message);
    }
}
