/*
 * Reads EF GBABP by way of the shared base-class read and treats an empty response as a failure of
 * NAF key derivation.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;

public class OperationReadBinaryForAuthenticateNafDerivationKey extends
        OperationReadBinaryForGba {

    public OperationReadBinaryForAuthenticateNafDerivationKey(
            SimApplicationManager simApplicationManager, GbaSessionData gbaSessionData,
            IGbaOperationsHandler gbaOperationsHandler, int phoneId, int appType, int fileIdGbaBp) {
        super(simApplicationManager, gbaSessionData, gbaOperationsHandler, phoneId,
                appType, fileIdGbaBp);
    }

    @Override
    public void handleEmptyResponse() {
        // The handler receives failure code 0 and this message; no read is tried again.
        mGbaOperationsHandler.onFailed(
                "response of GBABP is null or empty, ReadBinaryOperationForAuthenticateNafDerivationKey",
                0);
    }
}
