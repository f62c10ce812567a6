/*
 * Unchecked exception with an optional message; because it extends RuntimeException, callers need
 * not declare or catch it.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

public class AutoConfigurationDocumentValidityException extends RuntimeException {
    public AutoConfigurationDocumentValidityException() {
        super();
    }

    public AutoConfigurationDocumentValidityException(String message) {
        super(message);
    }
}
