package com.android.ims;

/**
 * The platform's RCS exception (android-all 15 no longer has it): a presence request that can't be
 * served.
 */
public class RcsException extends Exception {
    public RcsException(String message) {
        super(message);
    }
}
