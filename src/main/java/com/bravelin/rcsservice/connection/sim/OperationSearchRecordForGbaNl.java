/*
 * Searches a GBA record file on the SIM for the current session's NAF id: run logs the response as
 * hex and as a parsed elementary-file FCP, then the inherited run sends the search. A null or
 * empty response sends the session back to the GBA handler's context check instead.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.datamodels.sim.FileControlParameter;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

public class OperationSearchRecordForGbaNl extends OperationSearchRecord {

    private final GbaSessionData mGbaSessionData;
    private final IGbaOperationsHandler mGbaOperationsHandler;
    private final int mPhoneId;

    public OperationSearchRecordForGbaNl(SimApplicationManager simApplicationManager, GbaSessionData gbaSessionData,
            IGbaOperationsHandler gbaOperationsHandler, int phoneId, int appType, int fileId) {
        // Fixed request: record 1, simple forward search from the start, both search indicators
        // zero, the NAF id as pattern, maximum response length 0.
        super(simApplicationManager, appType, fileId, 0x01, SimApplicationManager.SIMIO_SEARCH_RECORD_MODE_SIMPLE_START_FORWARD, (byte) 0x00, (byte) 0x00, gbaSessionData.getNafId(), 0);
        mGbaSessionData = gbaSessionData;
        mGbaOperationsHandler = gbaOperationsHandler;
        mPhoneId = phoneId;
    }

    @Override
    public void run(byte[] response) {
        SLogger.vrb("[CONN][SIM#]", mPhoneId, "GBANL EF response data: " + StringUtil.toHexString(response));

        // The parsed FCP only feeds the log line below and does not change the search parameters.
        FileControlParameter fcp = FileControlParameter.parseElementaryFileFcp(response);
        SLogger.vrb("[CONN][SIM#]", mPhoneId, "GBANL EF FCP record length: " + fcp.getRecordLen());
        super.run(response);
    }

    @Override
    public void handleEmptyResponse() {
        SLogger.dbg("[CONN][SIM#]", mPhoneId, "getResponse GBANL, null or empty");
        mGbaOperationsHandler.callbackCheckGbaContext(mGbaSessionData);
    }
}
