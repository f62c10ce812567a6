/*
 * Checked exception whose only constructor passes its detail message to Exception.
 */
package com.bravelin.rcsservice.profile;

public class RcsProfileIllegalStateException extends Exception {
    public RcsProfileIllegalStateException(String detailMessage) {
        super(detailMessage);
    }
}
