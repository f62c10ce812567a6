/*
 * Parses the IM_REPORT_RSP chat indication into a SIP status code and a message id for one slot.
 * update builds a new payload layout with generateRilIndFrame and fills it from the raw bytes
 * through updateAll. It then walks the entries in order: first the common frame, then the status
 * integer, then the message id string. The layout is kept in mUnsolRilIndFormatSet, so
 * getRilIndFormatSet returns the one from the most recent update.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

/**
 *
 * Unsolicited indication for the message
 * type "IM_REPORT_RSP".
 *
 */
public class RilIndImReportRsp extends UnsolicitedRcsMsg {

	/**
	 * Set from the 4-byte status payload through SipResponseCode.getEnumByInt. setStatus can
	 * overwrite it after parsing.
	 */
	private SipResponseCode mStatusCode;

	private String mMessageId;

    /**
     * get the payload formats of this class
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

	/**
	 * Create a class object for the IM_REPORT_RSP indication
	 */
	public RilIndImReportRsp(Context context, int slotId) {
		super(context,slotId);
		// These two ids tie this parser to the shared chat RIL message and to the IM_REPORT_RSP
		// sub-id.
		mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
		mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_REPORT_RSP;
	}

	public RilPayloadFormatSet generateRilIndFrame() {
		RilPayloadFormatSet formats = new RilPayloadFormatSet(mSlotId);
		generateRilCommonFrame(formats);
		// The status is a fixed 4-byte integer and the message id is a variable-length string.
		// update reads them in this same order, so adding or moving a payload here means changing
		// update too.
		formats.addPayload("mStatus", 4, RilPayloadFormat.PayloadMode.FIXED, Integer.MIN_VALUE, DataType.INTEGER);
		formats.addPayload("mMessageId", 2, RilPayloadFormat.PayloadMode.VARIABLE, "", DataType.STRING);
		return formats;
	}

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // Data Initialisation
        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);
        // The layout is rebuilt on every call and kept in the field, which replaces whatever
        // getRilIndFormatSet returned before.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet formats = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(reader, formats);
        Iterator formatsIterator = formats.iterator();
        // This consumes the common frame entries and returns the iterator positioned at the first
        // payload added after generateRilCommonFrame.
        formatsIterator = rilCommonFrameUpdate(formatsIterator);
        mStatusCode = SipResponseCode.getEnumByInt(handleIntegerTypeUpdate(formatsIterator));
        mMessageId = handleStringTypeUpdate(formatsIterator);
	}

	public SipResponseCode getStatus() {
		SLogger.dbg("[NETW]", mSlotId, "getStatus: " + mStatusCode);
		return mStatusCode;
	}

	public void setStatus(SipResponseCode sipResponseCode) {
		SLogger.dbg("[NETW]", mSlotId, "setStatus: " + sipResponseCode);
		mStatusCode = sipResponseCode;
	}

	public String getMessageId() {
		SLogger.dbg("[NETW]", mSlotId, "getMessageId: " + mMessageId);
		return mMessageId;
	}

	public void setMessageId(String messageId) {
		SLogger.dbg("[NETW]", mSlotId, "setMessageId: " + messageId);
		mMessageId = messageId;
	}
}
