package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Class representing a MSRP response as defined in the RFC 4975
 */

public class MsrpResponseMessage extends MsrpBaseMessage {
    // Status code for this response
    private final int mCode;

    /**
     * MSRPResponse Constructor
     *
     * @param slotId
     * @param body   : MsrpData for this response
     * @param code   : status code for this response
     */

    MsrpResponseMessage(int slotId, MsrpData body, int code) {
        super(slotId);
        SLogger.dbg(TAG, mSlotId, "Constructor from MsrpDataMessage, code : " + code);
        //For response transactionID is...transactionID
        mTransactionID = body.transactionId;
        //For response messageID is...messageID
        mMessageID = body.messageId;
        //For response, To-Path is the From-Path of body
        mToPath = body.fromPath.getUriText();
        //For response, From-Path is the To-Path of body
        mFromPath = body.toPath.getUriText();
        // The paths above are swapped from the request so that the response travels back to its
        // sender. The transaction and message IDs are copied unchanged.
        mCode = code;
        SLogger.dbg(TAG, mSlotId, "Constructor, Response for " + mTransactionID + " msg:" + mMessageID
                + " code:" + code);
    }

    @Override
    public String getEndLine() {
        // A response always ends with the completed end-line.
        return buildMessageCompletedEnd();
    }

    @Override
    protected String buildMessage() {
        // The status string takes the place of the method in the start line. The base buildHeader
        // is used, so a response never has Byte-Range or a body.
        return buildHeader(MsrpConstants.getStatusCodeString(mCode)).toString();
    }
}
