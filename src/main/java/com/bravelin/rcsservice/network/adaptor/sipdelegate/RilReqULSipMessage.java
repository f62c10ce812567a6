/*
 * Builds the request that sends an uplink SIP message to the modem. It carries the configuration
 * version, transaction id, call id, request type, start line, header section and the full encoded
 * message. The setters here and in the base class fill the fields, and generateRilReqFrame writes
 * them in a fixed order after the common header.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqULSipMessage extends RilReqDelegateBase {
    protected int mConfigVersion;
    protected String mCallId;
    protected ULMessageReqType mULMessageReqType;
    protected String mStartLine;
    protected String mHeaderSection;

    public RilReqULSipMessage(int pSlotId, Looper pLooper) {
        super(pSlotId, pLooper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_SEND_UL_SIP_MSG_IND;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_SEND_UL_SIP_MSG;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet pFormatSet) {
        // The payload order is the wire order: version, transaction id, call id, request type,
        // start line, header section, encoded message.
        resetAndGenerateRilCommonFrame(pFormatSet);

        pFormatSet.addPayload(
                "mConfigVersion", 2, PayloadMode.FIXED, mConfigVersion, DataType.INTEGER);
        pFormatSet.addPayload(
                "mTransactionId", 2, PayloadMode.VARIABLE, mTransactionId, DataType.STRING);
        pFormatSet.addPayload("mCallId", 2, PayloadMode.VARIABLE, mCallId, DataType.STRING);
        // setReqType must be called before generation, because a null request type makes getValue
        // throw NullPointerException.
        pFormatSet.addPayload(
                "mULMessageReqType",
                1,
                PayloadMode.FIXED,
                mULMessageReqType.getValue(),
                DataType.INTEGER);
        pFormatSet.addPayload(
                "mStartLine", 2, PayloadMode.VARIABLE, mStartLine, DataType.STRING);
        pFormatSet.addPayload(
                "mHeaderSection", 2, PayloadMode.VARIABLE, mHeaderSection, DataType.STRING);
        // The encoded message follows its parsed start line and header section, so the receiver
        // gets both the parsed parts and the raw bytes.
        pFormatSet.addPayload("mSipEncodedMessage", 2, PayloadMode.VARIABLE, mSipEncodedMessage,
                DataType.BYTE_ARRAY);
    }

    /**
     * The long is narrowed by a plain cast, so values above Integer.MAX_VALUE wrap; for example
     * 4294967301 becomes 5. The result is then written into a 2-byte field.
     */
    public void setConfigVersion(long pConfigVersion) {
        mConfigVersion = (int) pConfigVersion;
    }

    public void setCallId(String pCallId) {
        mCallId = pCallId;
    }

    /**
     * Its getValue result is written as a one-byte field.
     */
    public void setReqType(ULMessageReqType pReqType) {
        mULMessageReqType = pReqType;
    }

    public void setStartLine(String pStartLine) {
        mStartLine = pStartLine;
    }

    public void setHeaderSection(String pSection) {
        mHeaderSection = pSection;
    }
}
