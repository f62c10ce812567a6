/*
 * Requests the NAF derivation security context from the SIM once GBABP data has arrived. Run logs
 * the received bytes and then builds the request from the NAF id and private user identity in the
 * session data. An empty response is reported as a failure to the GBA handler.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;

/**
 * Executor for getting security context naf derivation using service AUTHENTICATE in GBA.
 */
public class OperationGetGbaSecurityContextNafDerivation extends SimApplicationOperation {

    private final SimApplicationManager mSimApplicationManager;

    private final IGbaOperationsHandler mGbaOperationsHandler;

    private final GbaSessionData mGbaSessionData;

    /**
     * Used only to tag log lines with the phone.
     */
    private final int mPhoneId;

    private final int mUiccApplication;

    public OperationGetGbaSecurityContextNafDerivation(
            SimApplicationManager simApplicationManager,
            IGbaOperationsHandler gbaOperationsHandler, GbaSessionData gbaSessionData, int phoneId,
            int uiccApplication) {
        mSimApplicationManager = simApplicationManager;
        mGbaOperationsHandler = gbaOperationsHandler;
        mGbaSessionData = gbaSessionData;
        mPhoneId = phoneId;
        mUiccApplication = uiccApplication;
    }

    @Override
    public void run(byte[] data) {
        // The received bytes are only logged at verbose level and are not passed on to the
        // request.
        SLogger.vrb("[CONN][SIM#]", mPhoneId, "read GBABP: " + Arrays.toString(data));
        mSimApplicationManager.getGbaSecurityContextNafDerivation(mUiccApplication,
                mGbaSessionData.getNafId(), mGbaSessionData.getPrivateUserIdentity(),
                getListener());
    }

    @Override
    public void handleEmptyResponse() {
        // An empty GBABP response aborts the derivation with failure code 0.
        mGbaOperationsHandler.onFailed("GBABP is null or empty",
                0);
    }
}
