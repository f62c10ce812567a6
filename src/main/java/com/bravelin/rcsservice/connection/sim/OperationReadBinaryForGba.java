/*
 * Shared read of the EF GBABP file for the GBA operations. Run takes the file control parameters
 * it receives, parses the file size from them and asks the manager to read that many bytes into
 * the inherited listener. Subclasses choose how an empty response is handled.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.datamodels.sim.FileControlParameter;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

public abstract class OperationReadBinaryForGba extends SimApplicationOperation {

    /**
     * These fields are package-private so that subclasses can reach the handler, session data and
     * phone id in their empty-response handling.
     */
    SimApplicationManager mSimApplicationManager;

    GbaSessionData mGbaSessionData;

    IGbaOperationsHandler mGbaOperationsHandler;

    int mPhoneId;

    int mAppType;

    int mFileIdGbaBp;

    public OperationReadBinaryForGba(
            SimApplicationManager simApplicationManager, GbaSessionData gbaSessionData,
            IGbaOperationsHandler gbaOperationsHandler, int phoneId, int appType, int fileIdGbaBp) {
        mSimApplicationManager = simApplicationManager;
        mGbaSessionData = gbaSessionData;
        mGbaOperationsHandler = gbaOperationsHandler;
        mPhoneId = phoneId;
        mAppType = appType;
        mFileIdGbaBp = fileIdGbaBp;
    }

    @Override
    public void run(byte[] data) {
        // read EF_GBABP file
        SLogger.vrb("[CONN][SIM#]", mPhoneId, "GBABP EF response data: " + StringUtil.toHexString(data));
        // The data must be an FCP that parseElementaryFileFcp accepts, since its reported file
        // size becomes the read length.
        int efSize = FileControlParameter.parseElementaryFileFcp(data).getFileSize();
        // Passing efSize makes the read cover the whole file size that the FCP reports.
        mSimApplicationManager.readBinary(mAppType, mFileIdGbaBp, 0, 0,
                efSize, getListener());
    }

    @Override
    public abstract void handleEmptyResponse();
}
