/*
 * Parses the IM_TERM_MT chat indication into a status, a reason code, a group admin quit value and
 * a reason text. It extends RilIndImChat, which supplies the status, reason code and reason text
 * fields. update regenerates the layout, fills it from the bytes, skips the common frame and then
 * reads the four values in the order they are declared.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Unsolicited indication for IM_TERM_MT
 */
public class RilIndImTermMt extends RilIndImChat {

	/**
	 * Read from a 1-byte fixed payload. It is exposed only through getGroupAdminQuit and has no
	 * setter.
	 */
	private int mGroupAdminQuit;

    /**
     * get the payload formats of this class
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

	public RilIndImTermMt(Context context , int slotId) {
		super(context,slotId);
		mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
		mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_TERM_MT;
	}

	@Override
	public RilPayloadFormatSet generateRilIndFrame() {
		RilPayloadFormatSet formats = new RilPayloadFormatSet(mSlotId);
		generateRilCommonFrame(formats);
		// The current field values are passed as each payload's default, so a reused object offers
		// its previous values as defaults for the next parse. The order of payloads here is the
		// read order in update.
		formats.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
		formats.addPayload("mReasonCode" , 4 , RilPayloadFormat.PayloadMode.FIXED, mReasonCode, DataType.INTEGER);
		formats.addPayload("mGroupAdminQuit" , 1 , RilPayloadFormat.PayloadMode.FIXED, mGroupAdminQuit , DataType.INTEGER);
		formats.addPayload("mReasonText" , 1 , RilPayloadFormat.PayloadMode.VARIABLE, mReasonText , DataType.STRING);
		return formats;
	}

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // Data Initialisation
        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet formats = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(reader, formats);
        // update common ril frame
        Iterator formatsIterator = formats.iterator();
        formatsIterator = rilCommonFrameUpdate(formatsIterator);
        // These four reads must stay in the order of the payloads: status, reason code, group
        // admin quit, then reason text.
        mStatus = handleIntegerTypeUpdate(formatsIterator);
        mReasonCode = handleIntegerTypeUpdate(formatsIterator);
        mGroupAdminQuit = handleIntegerTypeUpdate(formatsIterator);
        mReasonText = handleStringTypeUpdate(formatsIterator);

	}

	public int getGroupAdminQuit() {
		return mGroupAdminQuit;
	}

}
