/*
 * Builds the registration request sent to the modem: the request type, a SIP status code and a
 * reason phrase, written after the common header. Callers set the three values through the setters
 * before the frame is generated.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqDelegateRegistration extends RilReqDelegateBase {
    protected RegisterReqType mRegisterReqType;
    /**
     * Written in a 2-byte field, which is enough for a three-digit SIP response code such as 403.
     */
    protected int mSipStatusCode;
    protected String mSipReason;

    /**
     * Binds this request to the registration message ids used for routing and for matching the
     * response.
     */
    public RilReqDelegateRegistration(int pSlotId, Looper pLooper) {
        super(pSlotId, pLooper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_REGISTER_IND;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_SEND_REGISTER;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet pFormatSet) {
        // The order is type (1 byte), status code (2 bytes), then reason string.
        // setRegisterReqType must be called first, because a null type makes getValue throw
        // NullPointerException.
        resetAndGenerateRilCommonFrame(pFormatSet);
        pFormatSet.addPayload(
                "mRegisterReqType",
                1,
                PayloadMode.FIXED,
                mRegisterReqType.getValue(),
                DataType.INTEGER);
        pFormatSet.addPayload(
                "mSipStatusCode", 2, PayloadMode.FIXED, mSipStatusCode, DataType.INTEGER);
        pFormatSet.addPayload("mReason", 2, PayloadMode.VARIABLE, mSipReason, DataType.STRING);
    }

    public void setRegisterReqType(RegisterReqType pRegType) {
        mRegisterReqType = pRegType;
    }

    public void setSipStatusCode(int pStatusCode) {
        mSipStatusCode = pStatusCode;
    }

    public void setSipReason(String pSipReason) {
        mSipReason = pSipReason;
    }
}
