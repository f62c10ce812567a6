/*
 * Handles a SIM response for GSM authentication by logging it and reporting failure to the
 * listener, whatever the response contains, so onAuthenticated is never called here.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

class GsmAuthHandler extends AkaAuthHandler {
    private static final String TAG = "[AUTH]";

    GsmAuthHandler(IAkaOperationsHandler listener) {
        super(listener);
    }

    @Override
    public void onResponse(byte[] response) {
        SLogger.dbg(TAG, -1, "GsmAuth onResponse");
        // TODO: Implements this method
        mListener.onFailed("Currently not supported");
    }
}
