package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;

public class OperationReadRecordForGbaNl extends OperationReadRecord {
    private final GbaSessionData mGbaSessionData;
    private final IGbaOperationsHandler mGbaOperationsHandler;
    private final int mPhoneId;

    public OperationReadRecordForGbaNl(SimApplicationManager simApplicationManager,
            GbaSessionData gbaSessionData, IGbaOperationsHandler gbaOperationsHandler,
            int phoneId, int appType, int fileId) {
        // The absolute mode and the length 0xFF are passed through unchanged.
        super(simApplicationManager, appType, fileId, SimApplicationManager.SIMIO_READ_RECORD_MODE_ABSOLUTE, 0xFF);

        mGbaSessionData = gbaSessionData;
        mGbaOperationsHandler = gbaOperationsHandler;
        mPhoneId = phoneId;
    }

    @Override
    public void run(byte[] response) {
        // Process integer data: reverse the byte order before reading it
        int len = response.length;
        // Absolute puts leave the position at 0, so getInt reads the first four reversed bytes.
        // That is the last four response bytes, little-endian. Example: {01 00 00 00} gives 1. The
        // response is zero-padded in front when it holds fewer than four bytes.
        int size = Math.max(len, 4);
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (int i = 0; i < len; i++) {
            buffer.put(size - len + i, response[len - 1 - i]);
        }
        int recordNumber = buffer.getInt();

        SLogger.dbg("[CONN][SIM#]", mPhoneId, "searchRecord GBANL, record number: " + recordNumber);

        // Passes on the original, unreversed response.
        run(response, recordNumber);
    }

    @Override
    public void handleEmptyResponse() {
        SLogger.dbg("[CONN][SIM#]", mPhoneId, "searchRecord GBANL, null or empty");

        // With no record data, goes straight to the check callback with the session data as it is.
        mGbaOperationsHandler.callbackCheckGbaContext(mGbaSessionData);
    }
}
