/*
 * Asks the SIM application manager for the GBA bootstrapping security context for one application
 * type and nonce. The result goes to the inherited listener, and an empty response is reported to
 * the GBA handler as a failure.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;

/**
 * Executor for getting security context bootstrapping using service AUTHENTICATE in GBA.
 */
public class OperationGetGbaSecurityContextBootstrapping extends SimApplicationOperation {

    private final SimApplicationManager mSimApplicationManager;

    private final IGbaOperationsHandler mGbaOperationsHandler;

    private final int mAppType;

    private final String mNonce;

    public OperationGetGbaSecurityContextBootstrapping(
            SimApplicationManager simApplicationManager,
            IGbaOperationsHandler gbaOperationsHandler, int appType, String nonce) {
        mSimApplicationManager = simApplicationManager;
        mGbaOperationsHandler = gbaOperationsHandler;
        mAppType = appType;
        mNonce = nonce;
    }

    @Override
    public void run(byte[] data) {
        // The incoming data is ignored; only the app type and nonce fixed at construction shape
        // the request.
        mSimApplicationManager.getGbaSecurityContextBootstrapping(mAppType, mNonce, getListener());
    }

    @Override
    public void handleEmptyResponse() {
        // An empty response ends the operation as a failure with code 0, and nothing is requested
        // again.
        mGbaOperationsHandler.onFailed(
                "Response is null or empty, GetGbaSecurityContextBootstrappingOperation",
                0);
    }
}
