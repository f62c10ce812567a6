/*
 * Unchecked IllegalArgumentException for rejecting an unsupported application type argument.
 */
package com.bravelin.rcsservice.datamodels.gba;

public class InvalidAppTypeException extends IllegalArgumentException {
    public InvalidAppTypeException() {
        super();
    }

    public InvalidAppTypeException(String message) {
        super(message);
    }
}
