/*
 * Holds the decoded contents of an unsolicited RCS indication that carries file-transfer session
 * data (file info, MSRP info, IMDN ids, participants) and gives subclasses a shared parsing base.
 * generateRilIndFrame describes the payload layout as a RilPayloadFormatSet. update rebuilds that
 * layout, fills it from the raw bytes through updateAll and copies the values back into fields by
 * walking the list in layout order. Only mStatus is parsed here. The other protected fields keep
 * their UNKNOWN, null or zero defaults until subclasses or setters fill them.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.Operation;
import com.bravelin.rcsservice.datamodels.types.filetransfer.OperationFileDir;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public abstract class RilIndFtBase extends UnsolicitedRcsMsg {
    /**
     * Filled by update from the frame's mStatus entry, and settable directly through setStatus.
     */
    protected int mStatus;
    /**
     * setParticipant stores the caller's array reference and getParticipant returns that same
     * reference, so changes made through either side are shared.
     */
    protected byte[] mParticipants;
    protected int mNumOfParticipants;
    /**
     * The enum fields start at UNKNOWN rather than null, so readers such as getSessionType see
     * UNKNOWN until a subclass assigns a value.
     */
    protected Operation mOperation = Operation.UNKNOWN;
    protected OperationFileDir mOperationType = OperationFileDir.UNKNOWN;
    protected SessionType mSessionType = SessionType.UNKNOWN;
    protected int mBitmask;
    protected FtBitMask mFtBitMask;
    protected int mCopyControl;
    protected String mSelfUri;
    protected FileInfo mFileAttribute = null;
    protected short mFileAttributesLen;
    protected String mContributionId = null;
    protected String mConversationId = null;
    protected String mInReplyContributionId = null;
    protected String mSubject = null;
    protected MsrpInfo mMsrpInfo = null;
    protected byte mLCycleValue = 0;
    protected byte mContentTransferEncoding = 0;
    protected String mPAssertedService = null;
    protected String mMessageBodyCpim = null;
    protected String mMessageBodyResource = null;
    protected String mMessageBodySdp = null;
    protected byte[] mThumbnailContent = null;
    protected boolean mMsrpEnabledFlag = false;
    protected String mImdnMsgId;
    protected byte[] mDateTime;
    protected byte mImdnInfoBitMask;

    public RilIndFtBase(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    /**
     * The base layout is the common frame followed by a single fixed integer status. Subclasses
     * override this to append their own entries. Because entries are built from current field
     * values, the same set also serves as the template for parsing.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet payloadFormat = new RilPayloadFormatSet(mSlotId);

        // The common frame entries must come first, because rilCommonFrameUpdate in update
        // consumes them before any field of this class is read.
        generateRilCommonFrame(payloadFormat);

        payloadFormat.addPayload("mStatus",
                1,
                RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);

        return payloadFormat;
    }

    @Override
    public void update(byte[] msg, int msgLen) {
        // The reader spans the whole message, from offset 0 to msgLen.
        DataRcsReader payloadReader = new DataRcsReader(mSlotId, msg, 0, msgLen);

        // The layout is regenerated on every call, so parsing follows whichever
        // generateRilIndFrame the runtime class uses, and the result is kept for
        // getRilIndFormatSet.
        mUnsolRilIndFormatSet = generateRilIndFrame();

        HashSet payloadList
                = mUnsolRilIndFormatSet.getRilConvFormat();

        // updateAll reads values from the bytes into the payload entries, and the assignments
        // below copy them out.
        updateAll(payloadReader, payloadList);

        Iterator iterator = payloadList.iterator();
        // Steps past the common frame entries so that the next entry is mStatus.
        iterator = rilCommonFrameUpdate(iterator);

        // This handler call pairs with the mStatus entry in generateRilIndFrame. A field added
        // there needs a matching handler call here, in the same position.
        mStatus = handleIntegerTypeUpdate(iterator);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public byte[] getParticipant() {
        // Arrays.toString prints "null" when no participants have been set, so logging never
        // throws here.
        SLogger.dbg("[NETW]", mSlotId, "getParticipant: " + Arrays.toString(mParticipants));
        return mParticipants;
    }

    public void setParticipant(byte[] participants) {
        SLogger.dbg("[NETW]", mSlotId, "setParticipant: " + Arrays.toString(participants));
        mParticipants = participants;
    }

    public String getSelfUri() {
        return mSelfUri;
    }

    public void setSelfUri(String selfUri) {
        mSelfUri = selfUri;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public String getContributionId() {
        return mContributionId;
    }

    public void setContributionId(String contributionId) {
        mContributionId = contributionId;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public SessionType getSessionType() {
        return mSessionType;
    }

    public String getInReplyContributionId() {
        return mInReplyContributionId;
    }

    public MsrpInfo getMsrpInfo() {
        return mMsrpInfo;
    }

    public FileInfo getFileAttribute() {
        return mFileAttribute;
    }

    public String getImdnMsgId() {
        return mImdnMsgId;
    }

    public byte getImdnInfoBitMask()  {
        return mImdnInfoBitMask;
    }
}
