/*
 * Unchecked IllegalArgumentException for rejecting a NAF URI argument that cannot be used.
 */
package com.bravelin.rcsservice.datamodels.gba;

public class InvalidNafUriException extends IllegalArgumentException {
    public InvalidNafUriException() {
        super();
    }

    public InvalidNafUriException(String message) {
        super(message);
    }
}
