/*
 * Unchecked IllegalStateException signalling that a feature was used before it was ready.
 */
package com.bravelin.rcsservice.datamodels.gba;

public class FeatureNotReadyException extends IllegalStateException {
    public FeatureNotReadyException() {
        super();
    }

    public FeatureNotReadyException(String message) {
        super(message);
    }
}
