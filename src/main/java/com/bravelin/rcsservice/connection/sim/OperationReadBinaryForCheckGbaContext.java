/*
 * Reads EF GBABP to check the GBA context, and treats an empty response as a normal outcome, not
 * as an error.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

public class OperationReadBinaryForCheckGbaContext extends OperationReadBinaryForGba {

    public OperationReadBinaryForCheckGbaContext(
            SimApplicationManager simApplicationManager, GbaSessionData gbaSessionData,
            IGbaOperationsHandler gbaOperationsHandler, int phoneId, int appType, int fileIdGbaBp) {
        super(simApplicationManager, gbaSessionData, gbaOperationsHandler, phoneId,
                appType, fileIdGbaBp);
    }

    @Override
    public void handleEmptyResponse() {
        // An empty GBABP response is only logged, and the session data then goes to the
        // context-check callback unchanged, as it would for any finished check.
        SLogger.dbg("[CONN][SIM#]", mPhoneId, "getResponse GBABP, null or empty");
        mGbaOperationsHandler.callbackCheckGbaContext(mGbaSessionData);
    }
}
