/*
 * Abstract base for one SIM operation: subclasses handle a response byte array in run, or its
 * absence in handleEmptyResponse, and can reach a settable listener.
 */
package com.bravelin.rcsservice.connection.sim;

public abstract class SimApplicationOperation {
    static final String TAG = "[CONN][SIM#]";

    /**
     * Stays null until setListener is called, so getListener can return null.
     */
    private ISimApplication mListener;

    public ISimApplication getListener() {
        return mListener;
    }

    public void setListener(ISimApplication listener) {
        mListener = listener;
    }

    public abstract void run(byte[] response);

    public abstract void handleEmptyResponse();
}
