/*
 * Shared base for group chat requests: subclasses supply the request frame and their own message
 * ids, while this class parses every reply. It holds the participant list, subject and nickname
 * for subclasses. It reads a reply into mStatus by matching the bytes against a layout of the
 * common header plus a one-byte status. getStatus returns -1 until a reply has been parsed.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public abstract class RilReqGroupChat extends SolicitedRcsMsg {

    /**
     * Protected so subclasses can write the participants into their request frames.
     */
    protected IParticipantList mParticipants;
    protected String mSubject = null;
    protected String mNickname = null;

    /**
     * Starts at -1; nothing in this class assigns it.
     */
    protected int mRequestId = -1;

    /**
     * Stays -1 until update stores the status parsed from a reply.
     */
    protected int mStatus = -1;

    public RilReqGroupChat(int slotId, Looper looper) {
        super(slotId, looper);
    }

    @Override
    protected void update(byte[] msg, int length) {
        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        // The expected layout is rebuilt from this object before parsing, so the reader knows the
        // status field's width.
        generateRilRespFrame(rilFormatSet);
        DataRcsReader dataReader = new DataRcsReader(mSlotId, msg, 0, length);

        //Reverse Parsing
        HashSet<RilPayloadFormat> formatSet = rilFormatSet.getRilConvFormat();
        updateAll(dataReader, formatSet);
        Iterator<RilPayloadFormat> formatIt = formatSet.iterator();

        // Skips the common header entries and leaves the iterator on the status entry.
        Iterator index = rilCommonFrameUpdate(formatIt);

        // The status is taken from the single payload entry after the header, so a subclass that
        // adds reply fields must also change this step.
        mStatus = handleIntegerTypeUpdate(index);
    }

    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final DataType INTEGER = DataType.INTEGER;

        formatSet.addPayload("mStatus", 1, FIXED, mStatus, INTEGER);
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        // Returns the set held by the base class; subclasses decide what their request frames
        // contain.
        return mSolRilReqFormatSet;
    }


    public IParticipantList getParticipantsList() {
        return mParticipants;
    }

    public void setParticipantsList(IParticipantList participants) {
        mParticipants = participants;
    }

    public int getStatus(){
        return mStatus;
    }

}
