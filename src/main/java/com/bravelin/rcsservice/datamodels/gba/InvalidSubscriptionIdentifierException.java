/*
 * Unchecked IllegalArgumentException raised when a subscription identifier argument is rejected as
 * invalid.
 */
package com.bravelin.rcsservice.datamodels.gba;

public class InvalidSubscriptionIdentifierException extends IllegalArgumentException {
    public InvalidSubscriptionIdentifierException() {
        super();
    }

    public InvalidSubscriptionIdentifierException(String message) {
        super(message);
    }
}
