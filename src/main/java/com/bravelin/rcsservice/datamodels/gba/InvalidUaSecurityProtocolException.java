/*
 * Unchecked IllegalArgumentException raised when a UA security protocol argument is rejected as
 * invalid.
 */
package com.bravelin.rcsservice.datamodels.gba;

public class InvalidUaSecurityProtocolException extends IllegalArgumentException {
    public InvalidUaSecurityProtocolException() {
        super();
    }

    public InvalidUaSecurityProtocolException(String message) {
        super(message);
    }
}
