/*
 * Writes and parses a chat response indication frame: a common header, a fixed-width bitmask,
 * session status, response code and reason code, four variable-length strings, then an optional
 * MSRP block bracketed by guard bytes. generateRilIndFrame writes the fields in that order, and
 * update reads them back in the same order from a single iterator, so the two must stay aligned
 * field for field. Whether the MSRP block is present depends on the MSRP_INFO_IN bit, which update
 * reads from the body and stores in mMsrpEnabledFlag.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.datamodels.types.session.SipSessionStatus;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public abstract class AbstractRilIndRsp extends RilIndImChat {

    public AbstractRilIndRsp(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Builds the indication payload set.
     *
     * @return RilPayloadFormatSet
     */
    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet rilIndFrameSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilIndFrameSet);
        final RilPayloadFormat.PayloadMode fixed = RilPayloadFormat.PayloadMode.FIXED;

        // addPayload(fieldId, fieldLength, payloadMode, value, dataType)
        rilIndFrameSet.addPayload("mBitMask", 4, fixed, mBitMask, DataType.INTEGER);
        // The frame carries SipSessionStatus.UNKNOWN and the invalid-status response code as
        // constants, not the values that update parses into mSipSessionStatus and
        // mSipResponseCode.
        rilIndFrameSet.addPayload("mSipSessionStatus", 1, fixed, SipSessionStatus.UNKNOWN.getInt(), DataType.BYTE);
        rilIndFrameSet.addPayload("mResponseCode", 4, fixed, SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID.getInt(), DataType.INTEGER);
        rilIndFrameSet.addPayload("mReasonCode", 4, fixed, mReasonCode, DataType.INTEGER);

        final RilPayloadFormat.PayloadMode variableLength = RilPayloadFormat.PayloadMode.VARIABLE;
        rilIndFrameSet.addPayload("mWarningCode", 1, variableLength, mWarningCode, DataType.STRING);
        rilIndFrameSet.addPayload("mFocusUri", 2, variableLength, mFocusUri, DataType.STRING);
        rilIndFrameSet.addPayload("mDisplayName", 1, variableLength, mIndDisplayName, DataType.STRING);
        rilIndFrameSet.addPayload("mReasonText", 1, variableLength, mReasonText, DataType.STRING);

        // This first guard closes the fixed and string fields; the MSRP fields, when present, sit
        // between it and the closing guard written after them.
        rilIndFrameSet.addPayload("GUARD_VALUE", 1, fixed, GUARD_VALUE, DataType.BYTE);
        if (mMsrpEnabledFlag) {
            // addMsrpIndFrame returns the set to continue with, so its result replaces
            // rilIndFrameSet before the closing guard is added.
            rilIndFrameSet = addMsrpIndFrame(rilIndFrameSet);
        }
        rilIndFrameSet.addPayload("GUARD_VALUE", 1, fixed, GUARD_VALUE, DataType.BYTE);

        return rilIndFrameSet;
    }

    @Override
    public void update(final byte[] messageBody, int offset) {
        // The flag is decided before any field is consumed, because it controls whether the MSRP
        // reads below happen at all; bitMaskCheck receives a clone of the body, not the original
        // array.
        mMsrpEnabledFlag = bitMaskCheck(messageBody.clone(), offset, ChatBitMask.ChatBitMaskFlag.MSRP_INFO_IN);

        // Each handle*Update call consumes the next entry from this iterator, so the call order
        // below is the wire order; reordering or skipping one call shifts every later field onto
        // the wrong value.
        Iterator frameList = getFormatList(messageBody, offset);

        //handle commonRilPayloads
        mBitMask = handleIntegerTypeUpdate(frameList);
        // The mask turns the signed byte into the range 0..255 before lookup; for example, a wire
        // byte 0xFF read as -1 becomes 255.
        mSipSessionStatus = SipSessionStatus.getEnumByInt(
                handleByteTypeUpdate(frameList) & 0xFF);
        mSipResponseCode = SipResponseCode.getEnumByInt(handleIntegerTypeUpdate(frameList));
        mReasonCode = handleIntegerTypeUpdate(frameList);

        // handle variable values
        mWarningCode = handleStringTypeUpdate(frameList);
        mFocusUri = handleStringTypeUpdate(frameList);
        mIndDisplayName = handleStringTypeUpdate(frameList);
        mReasonText = handleStringTypeUpdate(frameList);
        // Consumes the guard that closes the string fields, matching the first GUARD_VALUE written
        // by generateRilIndFrame.
        handleGuardUpdate(frameList);

        if (mMsrpEnabledFlag){
            SLogger.dbg("[NETW]", mSlotId, "mMsrpEnabledFlag is enabled, populating Msrp payloads");
            // The MSRP fields are read in wire order: path, port, setup, transport, IP version,
            // IP address, CPIM From URI, CPIM To URI.
            String msrpPath = handleStringTypeUpdate(frameList);
            int msrpPort = handleIntegerTypeUpdate(frameList);
            SetupType msrpSetup = SetupType.getEnum(handleIntegerTypeUpdate(frameList));
            TransportType msrpTransport = TransportType.getEnum(handleIntegerTypeUpdate(frameList));
            MsrpIpType msrpIpVersionType = MsrpIpType.fromValue(handleIntegerTypeUpdate(frameList));
            byte[] ipAddress = handleByteArrayTypeUpdate(frameList);
            String cpimFromUri = handleStringTypeUpdate(frameList);
            String cpimToUri = handleStringTypeUpdate(frameList);
            // The parsed MSRP values are kept only through this MsrpInfo; when the flag is clear,
            // mMsrpInfo is left as it was.
            mMsrpInfo = new MsrpInfo(mSlotId, msrpPath, msrpPort, msrpSetup, msrpTransport, msrpIpVersionType, ipAddress, cpimFromUri, cpimToUri);
        }
        // The closing guard is consumed whether or not the MSRP block was present, mirroring the
        // second guard in generateRilIndFrame.
        handleGuardUpdate(frameList);
    }
}
