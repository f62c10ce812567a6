/*
 * Mutable pair of flags that a response callback returns to report whether it handled the response
 * and whether it is traceable; both start false.
 */
package com.bravelin.rcsservice.connection.http;

public class ResultStatus {
    boolean mIsHandled;
    boolean mIsTraceable;

    public void setHandled(boolean handled) {
        mIsHandled = handled;
    }

    public void setTraceable(boolean traceable) {
        mIsTraceable = traceable;
    }

    public boolean isHandled() {
        return mIsHandled;
    }

    public boolean isTraceable() {
        return mIsTraceable;
    }
}
