package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.log.SLogger;

/**
 * <p>Class containing the data and properties of a general MSRP SEND request message.</p>
 * <p>This class extends the MsrpRequestMessage class. It implements the SEND request message and the methods
 * related to this type of message.</p>
 */
public class MsrpSendRequest extends MsrpRequestMessage {

    // --------------------------------------------- Constants --------------------------------------------
    private static final String TAG = "[CONN][MSRP]"; //$NON-NLS-1$

    // ---------------------------------- Instance variables -----------------------------------------

    MsrpSendRequestBuildHelper mMsrpSendRequestBuildHelper;
    ContentType mContentType = null;
    int mSuccessfulReport;
    int mFailureReport;
    MsrpCpimMessage mCpimMsg = null;
    ImdnReportMessage mImdnReportMsg = null;
    /**
     * mEnding selects the end line in getEndLine: 0 completes the message (the default), 2 aborts
     * it, and any other value continues it.
     */
    private int mEnding = MsrpConstants.MSRP_MESSAGE_END;
    boolean mIsCpim;
    String mSelfUri;
    // IsComposing
    String mComposingState;
    ContentType mComposingContentType;
    long mRefresh;
    String mExtraHeader;
    byte[] mIcon = null;
    // ChatBitMask target support
    ChatBitMask mBitMask;
    String mIconContentId;
    byte[] mData;

    // ---------------------------------- Constructor -----------------------------------------
    /**
     * <p>Builds a SEND request message. This constructor is used for the send request of a composing message. It will
     * initialize the mRefresh field</p>
     *
     * @param messageID      ID of the message
     * @param tid            Transaction ID
     * @param toPath         String address of the message destination
     * @param fromPath       String address of the message source
     * @param cnx_report     Successful report setting
     * @param mFailureReport Failure report setting
     * @param isCpim         Whether the message will contain a CPIM message or not
     * @param refresh_t      IsComposing message's refresh-time
     * @param type           Composing ContentType
     * @param status         IsComposing's status
     */
    MsrpSendRequest(Context context, int slotId, String messageID, String tid, String toPath, String fromPath,
                    int cnx_report, int mFailureReport, boolean isCpim, long refresh_t, ContentType type,
                    String status) {

        // A composing request has no byte range. It passes -1 for start and end and 0 for the
        // total, and leaves mData null.
        super(context, slotId, messageID, tid, toPath, fromPath, -1, -1, 0);
        // Instance variables for IsComposing
        this.mContentType = ContentType.APPLICATION_IM_ISCOMPOSING_XML;
        this.mRefresh = refresh_t;
        this.mComposingContentType = type;
        this.mComposingState = status;
        // Common method call
        commonSetup(cnx_report, mFailureReport, isCpim);
        // Logging
        SLogger.dbg(TAG, mSlotId,
                "Constructor, refresh: " + refresh_t + ", ComposingContentType: " + type + ", messageID: " + messageID
                        + ", tid: " + tid);
    }

    /**
     * <p>Builds a SEND request message. This constructor is used for the message report being sent</p>
     *
     * @param messageID      ID of the message
     * @param tid            Transaction ID
     * @param toPath         String address of the message destination
     * @param fromPath       String address of the message source
     * @param cnx_report     Successful report setting
     * @param mFailureReport Failure report setting
     * @param isCpim         Whether the message will contain a CPIM message or not
     * @param mImdnReportMsg Imdn report message to be sent
     */
    MsrpSendRequest(Context context, int slotId, String messageID, String tid, String toPath, String fromPath, int cnx_report,
                    int mFailureReport, boolean isCpim, ImdnReportMessage mImdnReportMsg) {

        // Instance variables for Imdn
        super(context,slotId, messageID, tid, toPath, fromPath, -1, -1, 0);
        // mImdnReportMsg may be null. The log below checks it before use, and mEnding stays 0, so
        // the request ends as completed.
        this.mImdnReportMsg = mImdnReportMsg;

        // Common method call
        commonSetup(cnx_report, mFailureReport, isCpim);

        // Logging
        if (mImdnReportMsg != null) {
            SLogger.dbg(TAG, mSlotId,
                    "Constructor, Imdn report request creation for " + mImdnReportMsg.getMessageId());
        }
        SLogger.dbg(TAG, mSlotId, "Constructor, messageID: " + messageID + ", tid: " + tid);
    }

    /**
     * <p>Builds a SEND request message with the following parameters.</p>
     *
     * @param messageID    ID of the message
     * @param tid          Transaction ID
     * @param toPath       String address of the message destination
     * @param fromPath     String address of the message source
     * @param mContentType ContentType of the data
     * @param data         Data to be sent
     * @param start        Start of byte range
     * @param end          End of byte range
     * @param total        Total of bytes
     * @param ending       Ending type of this request
     * @param cnx_report   Successful report setting
     * @param failure_rep  Failure report setting
     * @param isCpim       Whether the data to be transferred is a CPIM composed message
     * @param bitmask      Chat bit mask
     * @param iSlotId      The slot Id
     * @param content_id   Icon content id
     * @param icon_bstr    Icon data
     */
    MsrpSendRequest(Context context, String messageID, String tid, String toPath, String fromPath, ContentType mContentType,
                    byte[] data, int start, int end, int total, int ending, int cnx_report, int failure_rep,
                    boolean isCpim, ChatBitMask bitmask,int iSlotId, String content_id, byte[] icon_bstr) {
        // data must not be null, because its length is logged below. ending is stored unchanged,
        // so it must follow the values getEndLine understands.
        super(context, iSlotId, messageID, tid, toPath, fromPath, start, end, total);
        this.mContentType = mContentType;
        this.mData = data;
        this.mEnding = ending;
        this.mBitMask = bitmask;
        this.mIconContentId = content_id;
        this.mIcon = icon_bstr;

        // Common method call
        commonSetup(cnx_report, failure_rep, isCpim);
        SLogger.dbg(TAG, mSlotId,
                "Constructor, Send: " + messageID + ", tid: " + tid + ", len: " + data.length);


    }

    /**
     * <p>Setup the common variables referenced in this class</p>
     */
    private void commonSetup(int mSuccessfulReport, int mFailureReport, boolean isCpim) {
        // This must run after the parent constructor, because it reads mContext and mSlotId from
        // it. The sender URI is built once per request from the slot's configuration.
        mMethod = "SEND";
        // Get the from Uri
        mSelfUri = ICommonConfiguration.getInstance(mContext, mSlotId).buildFromUri();
        // Allocating building helper to this request message
        mMsrpSendRequestBuildHelper = new MsrpSendRequestBuildHelper(mContext, mSlotId, this);
        // Report request check
        this.mSuccessfulReport = mSuccessfulReport;
        // The parameters share names with the fields, so this is needed to reach the fields.
        this.mFailureReport = mFailureReport;
        // Cpim
        this.mIsCpim = isCpim;
    }

    // ---------------------------------- Methods -----------------------------------------

    /**
     * <p>Build the message request. This function will call the associated MsrpSendRequestBuildHelper</p>
     */
    @Override
    protected String buildMessage() {
        return mMsrpSendRequestBuildHelper.buildMessage();
    }

    /**
     * <p>Gets the data bytes (binary part)</p>
     *
     * @return Data bytes array (or null if no data are available)
     */
    @Override
    public byte[] getDataBytes() {
        // The stored array itself is returned, not a copy. The result is null for composing and
        // IMDN requests.
        byte[] content = null;
        if (mData != null) {
            content = mData;
        }
        return content;
    }

    /**
     * <p>Gets the end line characters, which vary according the management of this request message</p>
     *
     * @return Ending sequence as a string
     */
    @Override
    public String getEndLine() {
        switch (mEnding) {
            case MsrpConstants.MSRP_MESSAGE_END:
                return buildMessageCompletedEnd();
            case MsrpConstants.MSRP_MESSAGE_ABORTED:
                return buildMessageAbortedEnd();
            default:
                return buildMessageContinueEnd();
        }
    }

    // Marks this request as aborted
    void setEnding() {
        // This always marks the request aborted. Nothing here moves it back to another state.
        mEnding = MsrpConstants.MSRP_MESSAGE_ABORTED;
    }

    /**
     * This is also true for composing and IMDN requests, whose mEnding is never changed from 0.
     */
    boolean isTransferredCompletely() {
        return mEnding == MsrpConstants.MSRP_MESSAGE_END;
    }

    boolean isTransmissionAborted() {
        return MsrpConstants.MSRP_MESSAGE_ABORTED == mEnding;
    }
}
