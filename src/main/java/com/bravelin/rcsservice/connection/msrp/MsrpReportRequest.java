/*
 * Builds the text of an MSRP REPORT request. The constructor hands ids, paths and byte range to
 * MsrpRequestMessage and keeps the status code. buildMessage then adds a Status header after the
 * inherited headers, which include Byte-Range only when the start range is not -1.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.log.SLogger;

public class MsrpReportRequest extends MsrpRequestMessage {
    private final int mCode;

    /**
     * MSRPReportRequest - Whenever reply with report
     */
    MsrpReportRequest(Context context, int slotId, String sMessageID, String sTransactionID, String sToPath,
                      String sFromPath, int startRange, int endRange, int totalSize, int status) {
        super(context, slotId, sMessageID, sTransactionID, sToPath, sFromPath, startRange, endRange, totalSize);
        SLogger.dbg(TAG, mSlotId,
                "Constructor, messageID: " + sMessageID + ", transactionID: " + sTransactionID + ", toPath: " + sToPath +
                        ", fromPath: " + sFromPath + ", startRange: " + startRange + ", endRange: " + endRange +
                        ", totalSize: " + totalSize + ", code: " + status);
        // Set after super, so getMethod returns "REPORT" for this message.
        mMethod = "REPORT";
        mCode = status;
        SLogger.dbg(TAG, mSlotId, "Constructor, Report for " + sMessageID + ", tid: " + sTransactionID + ", code: " + status);
    }

    @Override
    protected String buildMessage() {
        StringBuilder template = buildHeader("REPORT");
        // Status value is the fixed "000" namespace, then the string MsrpConstants gives for
        // mCode.
        template.append("Status").append(": 000 ")
                .append(MsrpConstants.getStatusCodeString(mCode)).append("\r\n");
        // The end line from buildMessageCompletedEnd must come last, after every header.
        template.append(buildMessageCompletedEnd());
        return template.toString();
    }
}
