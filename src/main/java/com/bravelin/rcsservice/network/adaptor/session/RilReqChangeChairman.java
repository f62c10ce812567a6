/*
 * Builds the request to change the chairman of a group chat. The caller sets the admin number with
 * setAdminNum before generateRilReqFrame runs. The frame holds the common header, a one-byte
 * length, the number only when that length is non-zero, and the request id.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqChangeChairman extends RilReqChatBase {
    /**
     * Stays null until setAdminNum is called; null and the empty string both give a length of 0.
     */
    private String mAdminNum = null;

    public RilReqChangeChairman(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_GROUP_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_CHANGE_CHAIRMAN;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formSet) {
        // The set is reset before the header is added, so fields from an earlier request are not
        // carried over.
        resetAndGenerateRilCommonFrame(formSet);

        long mAdminNumLen;
        if (mAdminNum == null) {
            mAdminNumLen = 0;
        } else {
            // Counts UTF-16 chars, not bytes; for a number such as "+8210123456" this is 11,
            // written as 11.
            mAdminNumLen = mAdminNum.length();
        }

        RilPayloadFormat.PayloadMode payloadMode = RilPayloadFormat.PayloadMode.FIXED;
        RilPayloadFormat.PayloadMode payloadModeVariable = RilPayloadFormat.PayloadMode.VARIABLE;
        formSet.addPayload("mAdminNumLen", 1, payloadMode, mAdminNumLen, DataType.BYTE);

        // When the length is 0, the number field is left out entirely, so the request id directly
        // follows the zero length byte.
        if (mAdminNumLen > 0) {
            formSet.addPayload("mAdminNum", 1, payloadModeVariable, mAdminNum, DataType.STRING);
        }

        formSet.addPayload("mRequestId", 1, payloadMode, mRequestId, DataType.INTEGER);
    }

    public void setAdminNum(String adminNum) {
        mAdminNum = adminNum;
    }
}
