/*
 * Builds RIL requests for RCS one-to-one chat, group chat and file transfer sessions on one SIM
 * slot, and routes the replies back to per-session listeners. Each initiate or send method copies
 * fields from a session object into a new request and attaches a response lambda. It then either
 * queues the request with addToPendingQueue or passes it straight to mNetwork.sendRequest.
 * Response handlers look up the listener stored under the request's app session id in one of four
 * Hashtables and forward the request's status to it. A caller therefore registers a listener under
 * the same session id before the reply arrives. Unsolicited traffic goes to a
 * SessionUnsolicitedHandler that the constructor builds around this adaptor.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;
import android.text.TextUtils;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.CopyControl;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IFtMessageNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IFtSessionNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IGroupManageNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.INewSessionNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Hashtable;

public class SessionControlAdaptor extends RcsNetworkAdaptor.AdaptorChannel implements ISessionControlAdaptor {
    /**
     * Tag passed as the first argument to every SLogger call in this class.
     */
    private static final String NETW_TAG = "[NETW]";
    /**
     * Raw Hashtables keyed by the Integer boxed from an int session id, with values cast back to
     * the listener interface on read. Hashtable synchronizes each call and throws
     * NullPointerException for a null key or value, so a null listener cannot be stored in any of
     * these tables.
     */
    private final Hashtable mSessionNetworkListeners = new Hashtable();
    /**
     * Group management listeners, read by the add participant, remove participant and change
     * chairman response handlers.
     */
    private final Hashtable mGroupNetworkListeners = new Hashtable();
    /**
     * File transfer message listeners; they can be added, read and removed here, but no response
     * handler in this class reads them.
     */
    private final Hashtable mFtMessageNetworkListeners = new Hashtable();
    private final Hashtable mFtSessionNetworkListeners = new Hashtable();
    /**
     * One listener that is not tied to a session id. A later add replaces it, and null is accepted
     * here, unlike the Hashtable entries.
     */
    private INewSessionNetworkListener mNewSessionNetworkListener = null;
    /**
     * Built in the constructor with a reference to this adaptor, which it receives before the
     * constructor has finished.
     */
    private final SessionUnsolicitedHandler mSessionUnsolicitedHandler;
    /**
     * Per-slot configuration whose own contact id becomes the sender of every chat initiation
     * request.
     */
    private final ICommonConfiguration mCommonConfiguration;

    public SessionControlAdaptor(Context context, int slotId) {
        super(context, slotId);
        // The handler is created and its listener set up before mCommonConfiguration is assigned.
        // Anything the handler reaches through this adaptor during initListener still sees that
        // final field as null.
        mSessionUnsolicitedHandler = new SessionUnsolicitedHandler(mContext,
                mSlotId, this);
        mSessionUnsolicitedHandler.initListener();
        mCommonConfiguration = ICommonConfiguration
                .getInstance(mContext, mSlotId);
    }

    /**
     * Package-private accessor that exposes the inherited mRcsUnsolList table to classes in this
     * package.
     */
    Hashtable getMessageList() {
        return mRcsUnsolList;
    }

    /**
     * Empty override; listener setup for unsolicited messages runs on mSessionUnsolicitedHandler
     * in the constructor instead.
     */
    @Override
    protected void initListener() {
    }

    @Override
    public void onConnected() {
        SLogger.dbg(NETW_TAG, mSlotId, "On Connected in SessionControlAdaptor");
    }

    /**
     * Nothing is cleared on disconnect: registered listeners stay in their tables, and the
     * new-session listener stays set.
     */
    @Override
    public void onDisconnected() {
    }

    /**
     * Process the chat session process flow
     * @see ISessionControlAdaptor#initiateStandaloneLargeSession(
     *IRcsSession, String, MsrpInfo, IRcsChatMessage)
     */
    @Override
    public void initiateStandaloneLargeSession(IRcsSession rcsSession,
                                               String contributionId,
                                               MsrpInfo myMsrpInfo, IRcsChatMessage pendingMsg) {
        SLogger.dbg(NETW_TAG, mSlotId, "initiateStandaloneLargeSession");
        // A new request is built for each call. The lambda captures it, so the response handler
        // can read that request's app session id and status.
        RilReqStandaloneLarger slgRequest = new RilReqStandaloneLarger(
                mSlotId, getLooper());

        slgRequest.setResponseConsumer(
                               status -> handleRilReqImChat(slgRequest, status));

        // The app session id set here is the key the response handler uses to find the
        // ISessionNetworkListener. It must match the id passed to addSessionNetworkListener.
        slgRequest.setAppSessionID(rcsSession.getSessionId());
        slgRequest.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        slgRequest.setBitMask(rcsSession.getBitMask().getIntTypeBitMask());

        // With a pending message, encoding and content type come from its content. Without one,
        // the request defaults to EncodingType.NONE and ContentType.TEXT_PLAIN, and no geo data is
        // set.
        if (pendingMsg != null) {
            slgRequest.setContentTransferEncoding(pendingMsg
                    .getMessageContent().getEncodingType());
            slgRequest.setContentType(pendingMsg.getMessageContent()
                    .getContentType());

            // Of the three chat initiators, only this one also fills ImDataSize, using the value
            // of the geo data's length().
            if (pendingMsg.getMessageContent().getGeoData() != null) {
                slgRequest.setGeoData(pendingMsg.getMessageContent()
                                              .getGeoData());
                slgRequest.setImDataSize(pendingMsg.getMessageContent()
                                                 .getGeoData().length());
            }
        } else {
            slgRequest.setContentTransferEncoding(EncodingType.NONE);
            slgRequest.setContentType(ContentType.TEXT_PLAIN);
        }

        // Count and list come from the same session participant list, so they always agree. The
        // group initiator handles a focus URI differently.
        slgRequest.setNoOfParticipants(rcsSession
                .getParticipantList().getNumberOfParticipants());
        slgRequest.setFocusUri(rcsSession.getFocusUri());
        slgRequest.setParticipantList(rcsSession.getParticipantList());
        slgRequest.setContributionId(rcsSession.getContributionId());
        slgRequest.setConversationId(rcsSession.getConversationId());

        // If the configured own contact id is missing, the NullPointerException is caught, an
        // error is logged and the request is not queued. The same handling is repeated in the
        // other two chat initiators.
        try {
            slgRequest.setSender(mCommonConfiguration.getMyContactId().toString());
        } catch (NullPointerException e) {
            SLogger.err(NETW_TAG, mSlotId, "NPE at getMyContactId(). Request not sent.");
            return;
        }

        // The date comes from the session's own timestamp, not the current time. initiateFtSession
        // uses the current time instead.
        slgRequest.setDateTimeInfo(rcsSession.getTimestamp().getEncodedTime());
        slgRequest.setMessageId(contributionId);
        slgRequest.setMsrpInfo(myMsrpInfo);
        // Copy control is fixed to CopyControl.TO and the charset to UTF-8 in both one-to-one
        // initiators.
        slgRequest.setCopyControl(CopyControl.TO.getByte());
        slgRequest.setCharSet(EncodingFormat.UTF8);
        SLogger.dbg(NETW_TAG, mSlotId, "RilReqStandaloneLarger populated.");
        // Queued rather than sent directly; the reply comes back through the consumer set above to
        // handleRilReqImChat.
        addToPendingQueue(slgRequest);
    }

    /**
     * Process the chat session process flow
     * @see ISessionControlAdaptor#initiateSingleCPMSession(ISingleSession,
     * String, MsrpInfo, IRcsChatMessage)
     */
    @Override
    public void initiateSingleCPMSession(ISingleSession rcsSession,
                                         String contributionId,
                                         MsrpInfo myMsrpInfo, IRcsChatMessage pendingMsg) {
        SLogger.dbg(NETW_TAG, mSlotId, "initiateSingleCPMSession");
        // Same request type and response handler as the group initiator. Unlike the large-message
        // path, it also sends the display name and never sets ImDataSize.
        RilReqImChat cpmRequest = new RilReqImChat(mSlotId, getLooper());
        cpmRequest.setResponseConsumer(
                               status -> handleRilReqImChat(cpmRequest, status));
        cpmRequest.setAppSessionID(rcsSession.getSessionId());
        cpmRequest.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);

        if (pendingMsg != null) {
            cpmRequest.setContentTransferEncoding(pendingMsg
                    .getMessageContent().getEncodingType());
            cpmRequest.setContentType(pendingMsg.getMessageContent()
                    .getContentType());
            if (pendingMsg.getMessageContent().getGeoData() != null) {
                cpmRequest.setGeoData(pendingMsg.getMessageContent()
                                              .getGeoData());
            }
        } else {
            cpmRequest.setContentTransferEncoding(EncodingType.NONE);
            cpmRequest.setContentType(ContentType.TEXT_PLAIN);
        }

        cpmRequest.setBitMask(rcsSession.getBitMask().getIntTypeBitMask());
        cpmRequest.setNoOfParticipants(rcsSession
                .getParticipantList().getNumberOfParticipants());
        cpmRequest.setFocusUri(rcsSession.getFocusUri());
        cpmRequest.setParticipantList(rcsSession.getParticipantList());
        cpmRequest.setContributionId(rcsSession.getContributionId());
        cpmRequest.setConversationId(rcsSession.getConversationId());
        // The display name is read from the session as it is and passed on without any check.
        cpmRequest.setMyDisplayName(rcsSession.getMyDisplayName());

        try {
            cpmRequest.setSender(mCommonConfiguration.getMyContactId().toString());
        } catch (NullPointerException e) {
            SLogger.err(NETW_TAG, mSlotId, "NPE at getMyContactId(). Request not sent.");
            return;
        }

        cpmRequest.setDateTimeInfo(rcsSession.getTimestamp().getEncodedTime());
        cpmRequest.setMessageId(contributionId);
        cpmRequest.setMsrpInfo(myMsrpInfo);
        cpmRequest.setCopyControl(CopyControl.TO.getByte());
        cpmRequest.setCharSet(EncodingFormat.UTF8);
        SLogger.dbg(NETW_TAG, mSlotId, "RilReqSessionChat populated.");
        // Nothing is queued if the sender lookup above failed, because that path returns before
        // this line.
        addToPendingQueue(cpmRequest);
    }

    /**
     * RIL response for the chat session requests
     */
    protected void handleRilReqImChat(final RilReqImChat request,
                                      OemRilConstants.Status status) {
        // The status argument is only logged; the listener receives request.getStatus() instead.
        // One-to-one, large-message and group chat replies all end here, so their session ids must
        // be registered in mSessionNetworkListeners. For an id that is not registered, get returns
        // null and the call on it throws NullPointerException.
        SLogger.dbg(NETW_TAG, mSlotId,
                        "handleRilReqImChat " + status);
        ISessionNetworkListener networkListener = getSessionNetworkListener(request.getAppSessionId());
        networkListener.onReqImChatRsp(request.getStatus());
    }

    /**
     * Process the File Transfer session (@see IFtSession) process flow
     * @see ISessionControlAdaptor#initiateFtSession(IFtSession, MsrpInfo)
     */
    @Override
    public void initiateFtSession(IFtSession rcsFtSession,
                                  MsrpInfo myMsrpInfo) {
        SLogger.dbg(NETW_TAG, mSlotId, "initiateFtSession");
        // Unlike chat requests, the reply is only logged. No FT session or FT message listener is
        // told about it here.
        RilReqFileTransferMsrp ftRequest = new RilReqFileTransferMsrp(mSlotId, getLooper());
        ftRequest.setResponseConsumer(
                            status -> SLogger.dbg(NETW_TAG, mSlotId, "RilReqFileTransferMsrp response " + status));
        // Every field except the date, the subject and the thumbnail choice is copied directly
        // from the FT session.
        ftRequest.setAppSessionID(rcsFtSession.getSessionId());
        ftRequest.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        ftRequest.setFtBitMask(rcsFtSession.getFtBitMask());
        ftRequest.setOperation(rcsFtSession.getOperation());
        ftRequest.setOperationType(rcsFtSession.getOperationType());
        ftRequest.setParticipants(rcsFtSession.getParticipantList());
        ftRequest.setSelfUri(rcsFtSession.getSelfUri());
        ftRequest.setOperationType(rcsFtSession.getOperationType());
        ftRequest.setImdnInfoBitMask(rcsFtSession.getImdnBitMask().getIntTypeBitMask());
        ftRequest.setSessionType(rcsFtSession.getFtSessionType());
        ftRequest.setImdnMsgId(rcsFtSession.getImdnMessageId());
        ftRequest.setFileAttribute(rcsFtSession.getFileInfo());
        ftRequest.setCopyControl(rcsFtSession.getCopyControl());
        ftRequest.setFocusUri(rcsFtSession.getFocusUri());
        // The date is the current time when the request is built, not a timestamp stored on the FT
        // session.
        ftRequest.setDateTime(new RcsDateTime().getEncodedTime());
        ftRequest.setConversationId(rcsFtSession.getConversationId());
        ftRequest.setContributionId(rcsFtSession.getContributionId());
        ftRequest.setInReplyContributionId(rcsFtSession
                .getInReplyToContributionId());
        ftRequest.setP_AssertedService(rcsFtSession.getPAssertedService());
        // The subject is the fixed text "file transfer" for every transfer, whatever the file is.
        ftRequest.setSubject("file transfer");
        ftRequest.setMsrpInfo(myMsrpInfo);

        // Thumbnail bytes are set only when the file info reports an attached thumbnail. Otherwise
        // null is set explicitly, so getFileIcon() is read only in the attached case.
        if (rcsFtSession.getFileInfo().getIsAttachedThumbnail()) {
            ftRequest.setThumbnailContent(rcsFtSession.getFileInfo().
                                                 getFileIcon().getThumbNailContent());
        } else {
            ftRequest.setThumbnailContent(null);
        }
        SLogger.dbg(NETW_TAG, mSlotId, "sending RilReqFileTransferMsrp request");
        // Queued like the chat initiation requests rather than sent through mNetwork.sendRequest.
        addToPendingQueue(ftRequest);
    }

    /**
     * Process the Group chat session process flow
     * @see ISessionControlAdaptor#initiateGroupCPMSession(
     *IGroupSession, String, MsrpInfo, IRcsChatMessage)
     */
    @Override
    public void initiateGroupCPMSession(IGroupSession rcsSession,
                                        String contributionId,
                                        MsrpInfo myMsrpInfo, IRcsChatMessage pendingMsg) {
        SLogger.dbg(NETW_TAG, mSlotId, "initiateGroupCPMSession");
        // Group chat reuses RilReqImChat and handleRilReqImChat, so its reply goes to the
        // ISessionNetworkListener and not to the group manage listener.
        RilReqImChat cpmRequest = new RilReqImChat(mSlotId, getLooper());
        cpmRequest.setResponseConsumer(status -> handleRilReqImChat(cpmRequest, status));
        cpmRequest.setAppSessionID(rcsSession.getSessionId());
        cpmRequest.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);

        if (pendingMsg != null) {
            cpmRequest.setContentTransferEncoding(pendingMsg
                    .getMessageContent().getEncodingType());
            cpmRequest.setContentType(pendingMsg.getMessageContent()
                    .getContentType());
            if (pendingMsg.getMessageContent().getGeoData() != null) {
                cpmRequest.setGeoData(pendingMsg.getMessageContent()
                                              .getGeoData());
            }
        } else {
            cpmRequest.setContentTransferEncoding(EncodingType.NONE);
            cpmRequest.setContentType(ContentType.TEXT_PLAIN);
        }

        cpmRequest.setBitMask(rcsSession.getBitMask().getIntTypeBitMask());

        /* With a focus URI the request carries the participants without self,
         * otherwise the complete participant list of the session is sent. */
        final String focusUri = rcsSession.getFocusUri();
        cpmRequest.setFocusUri(focusUri);
        // TextUtils.isEmpty is true for both null and "", so either one takes the full-list
        // branch. With a non-empty focus URI, the list sent excludes self, and the count is read
        // from that reduced list. For example, a session list of four that includes self sends
        // whatever count getParticipantsWithoutSelf reports, never four plus self.
        if (!TextUtils.isEmpty(focusUri)) {
            IParticipantList selectedParticipants = rcsSession
                    .getParticipantList().getParticipantsWithoutSelf();
            cpmRequest.setParticipantList(selectedParticipants);
            cpmRequest.setNoOfParticipants(selectedParticipants
                                                   .getNumberOfParticipants());
        } else {
            cpmRequest.setNoOfParticipants(rcsSession
                    .getParticipantList().getNumberOfParticipants());
            cpmRequest.setParticipantList(rcsSession.getParticipantList());
        }
        cpmRequest.setContributionId(rcsSession.getContributionId());
        cpmRequest.setConversationId(rcsSession.getConversationId());
        // Among the chat initiators, only the group path sets the in-reply-to contribution id.
        cpmRequest.setInReplyToContributionId(rcsSession
                .getInReplyToContributionId());

        try {
            // A missing own contact id ends the method here, and the display name, subject, date
            // and message id below are never set.
            cpmRequest.setSender(mCommonConfiguration.getMyContactId().toString());
        } catch (NullPointerException e) {
            SLogger.err(NETW_TAG, mSlotId, "NPE at getMyContactId(). Request not sent.");
            return;
        }

        // The display name and subject are set only after the sender is known, and they are taken
        // from the session unchanged.
        cpmRequest.setMyDisplayName(rcsSession.getMyDisplayName());
        //Set Subject
        cpmRequest.setSubject(rcsSession.getSubject());

        cpmRequest.setDateTimeInfo(rcsSession.getTimestamp().getEncodedTime());
        cpmRequest.setMessageId(contributionId);
        cpmRequest.setMsrpInfo(myMsrpInfo);
        // No copy control is set for group chat, unlike the fixed CopyControl.TO of the one-to-one
        // initiators.
        cpmRequest.setCharSet(EncodingFormat.UTF8);
        SLogger.dbg(NETW_TAG, mSlotId, "RilReqImChat populated.");
        addToPendingQueue(cpmRequest);
    }

    /**
     * Process the process flow to add the participants to the existing group
     * chat session
     */
    @Override
    public void addParticipants(IGroupSession rcsSession) {
        SLogger.dbg(NETW_TAG, mSlotId, "addParticipants");
        // The users sent are the session's temporary participant list at the moment of the call,
        // not its full participant list.
        RilReqGroupChatAddUser groupChatAddUser = new RilReqGroupChatAddUser(
                mSlotId, getLooper());
        groupChatAddUser.setResponseConsumer(
                                     status -> handleRilReqGroupChatAddUser(groupChatAddUser,
                                                                            status));
        groupChatAddUser.setAppSessionID(rcsSession.getSessionId());
        groupChatAddUser.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        //Set the Participants List
        groupChatAddUser.setParticipantsList(rcsSession
                .getTempParticipantList());
        SLogger.dbg(NETW_TAG, mSlotId,
                        "RilReqGroupChatAddUser populated.");
        // Queued; the reply reaches handleRilReqGroupChatAddUser through the consumer set above.
        addToPendingQueue(groupChatAddUser);
    }

    /**
     * RIL response for {@link SessionControlAdaptor#addParticipants}
     */
    protected void handleRilReqGroupChatAddUser(
            final RilReqGroupChatAddUser request,
            OemRilConstants.Status status) {
        // The status argument is only logged; request.getStatus() goes to the
        // IGroupManageNetworkListener stored under the request's session id by
        // addGroupManageNetworkListener. An id with no entry gives null.
        SLogger.dbg(NETW_TAG, mSlotId,
                        "handleRilReqGroupChatAddUser " + status);
        IGroupManageNetworkListener networkListener = getGroupManageNetworkListener(
                request.getAppSessionId());
        networkListener.onReqImGroupChatAddUser(request.getStatus());
    }

    /**
     * Process the process flow to remove the participants from the existing
     * group chat session
     */
    @Override
    public void removeParticipants(IGroupSession rcsSession) {
        SLogger.dbg(NETW_TAG, mSlotId, "removeParticipants");

        // Uses the same temporary participant list as addParticipants, here passed as the remote
        // call number, with the request id fixed at 0.
        RilReqGroupChatRemoveUser groupChatRemoveUser = new RilReqGroupChatRemoveUser(
                mSlotId, getLooper());
        groupChatRemoveUser.setResponseConsumer(
                                        status -> handleRilReqGroupChatRemoveUser(groupChatRemoveUser,
                                                                                  status));
        groupChatRemoveUser.setAppSessionID(rcsSession.getSessionId());
        groupChatRemoveUser.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        groupChatRemoveUser.setRemoteCallNumber(rcsSession
                .getTempParticipantList());
        groupChatRemoveUser.setRequestId(0);
        SLogger.dbg(NETW_TAG, mSlotId,
                        "RilReqGroupChatRemoveUser populated.");
        addToPendingQueue(groupChatRemoveUser);
    }

    /**
     * RIL response for {@link SessionControlAdaptor#removeParticipants}
     */
    protected void handleRilReqGroupChatRemoveUser(
            final RilReqGroupChatRemoveUser request,
            OemRilConstants.Status status) {
        // Same lookup as the add-user handler, calling onReqImGroupChatRemoveUser with the
        // request's own status.
        SLogger.dbg(NETW_TAG, mSlotId,
                        "handleRilReqGroupChatRemoveUser " + status);
        IGroupManageNetworkListener networkListener = getGroupManageNetworkListener(
                request.getAppSessionId());
        networkListener.onReqImGroupChatRemoveUser(request.getStatus());
    }

    @Override
    public void terminateSessionConnection(IRcsSession session) {
        SLogger.dbg(NETW_TAG, mSlotId, "terminateSessionConnection");
        // Status, reason code and group admin quit flag are the same fixed values for every
        // session type passed in.
        RilReqImTerm imTerm = new RilReqImTerm(mSlotId, getLooper());
        // The reply is only logged; no session listener is told that the termination completed.
        imTerm.setResponseConsumer(
                               status -> SLogger.dbg(NETW_TAG, mSlotId, "RilReqImTerm " + status));
        imTerm.setAppSessionID(session.getSessionId());
        imTerm.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        imTerm.setStatus(1);
        imTerm.setReasonCode(SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID);
        imTerm.setGroupAdminQuit(0);
        SLogger.dbg(NETW_TAG, mSlotId, "RilReqImTerm populated.");
        addToPendingQueue(imTerm);
    }

    /**
     * Process the terminate session request and forward it to network
     * @param sessionId : session id to be terminated
     */
    @Override
    public void terminateFtSessionConnection(int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId, "terminateFtSessionConnection");
        // Takes a bare session id instead of a session object, so no session state is read. The
        // status is fixed at 1 and no reason code is set.
        RilReqFileTransferMsrpTerminate rilReqFtTerminate =
                new RilReqFileTransferMsrpTerminate(mSlotId, getLooper());
        rilReqFtTerminate.setResponseConsumer(
                status -> SLogger.dbg(NETW_TAG, mSlotId,
                                      "RilReqFileTransferMsrpTerminate response " + status));
        rilReqFtTerminate.setAppSessionID(sessionId);
        SLogger.dbg(NETW_TAG, mSlotId, "AppSessionID while terminate: " + sessionId);
        rilReqFtTerminate.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        rilReqFtTerminate.setStatus(1);
        SLogger.dbg(NETW_TAG, mSlotId, "RilReqFileTransferMsrpTerminate populated.");
        addToPendingQueue(rilReqFtTerminate);
    }

    /**
     * Send File Transfer Response to Native
     * @param ftSession
     */
    @Override
    public void sendFileTransferResponse(IFtSession ftSession) {
        SLogger.dbg(NETW_TAG, mSlotId, "sendFileTransferResponse");
        // Sent directly with mNetwork.sendRequest rather than through the pending queue, as
        // sendImChatMtRsp and sendGroupChangeChairman are.
        RilReqFileTransferMsrpMtResp fileTransferResponse = new RilReqFileTransferMsrpMtResp(
                mSlotId, getLooper());
        fileTransferResponse.setResponseConsumer(
                status -> SLogger.dbg(NETW_TAG, mSlotId,
                                      "RilReqFileTransferMsrpMtResp response " + status));
        fileTransferResponse.setAppSessionID(ftSession.getSessionId());
        fileTransferResponse.setReasonText("");
        fileTransferResponse.setMsrpInfo(ftSession.getSelfMsrpInfo());
        fileTransferResponse.setStatus(1);
        // The SIP code comes from the FT session, so the caller sets it there before calling. The
        // reason text is empty and the MSRP connection id is fixed at 1.
        fileTransferResponse.setSipCode(ftSession.getSipCode());
        fileTransferResponse.setMsrpConnId(1);
        fileTransferResponse.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        fileTransferResponse.setMsrpInfo(ftSession.getSelfMsrpInfo());
        SLogger.dbg(NETW_TAG, mSlotId,
                        "RilReqFileTransferMsrpMtResp populated.");
        mNetwork.sendRequest(fileTransferResponse);
    }

    @Override
    public void sendImChatMtRsp(IRcsSession session) {
        SLogger.dbg(NETW_TAG, mSlotId, "sendImChatMtRsp");
        // Answers with AIMS_RSC_STATUS_200 and the session's own MSRP info. It is sent directly,
        // and the reply is forwarded to the session listener by handleRilReqImChatMtRsp.
        RilReqImChatMtRsp imChatMtRsp = new RilReqImChatMtRsp(mSlotId,
                getLooper());
        imChatMtRsp
                .setResponseConsumer(status ->
                        handleRilReqImChatMtRsp(imChatMtRsp, status));
        imChatMtRsp.setAppSessionID(session.getSessionId());
        imChatMtRsp.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        imChatMtRsp.setBitMask(session.getBitMask().getIntTypeBitMask());
        imChatMtRsp.setStatus(1);
        imChatMtRsp.setResponseCode(SipResponseCode.AIMS_RSC_STATUS_200);
        imChatMtRsp
                .setReasonCode(SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID);
        imChatMtRsp.setMsrpInfo(session.getSelfMsrpInfo());
        SLogger.dbg(NETW_TAG, mSlotId,
                        "sendImChatMtRsp populated.");
        mNetwork.sendRequest(imChatMtRsp);
    }

    /**
     * RIL response for {@link SessionControlAdaptor#sendImChatMtRsp}
     */
    protected void handleRilReqImChatMtRsp(final RilReqImChatMtRsp request,
                                           OemRilConstants.Status status) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "handleRilReqImChatMtRsp " + status);
        // Looks up the listener by the request's app session id and passes request.getStatus(),
        // not the logged status argument.
        ISessionNetworkListener networkListener = getSessionNetworkListener(request.getAppSessionId());
        networkListener.onReqImChatMtRsp(request.getStatus());
    }

    @Override
    public void sendMsrpSessionStatus(int msrpSessionStatus, int appSessionId) {
        SLogger.dbg(NETW_TAG, mSlotId, "sendMsrpSessionStatus");
        // The status value is taken unchanged from the caller. The request is queued, and its
        // reply goes to the session listener registered for appSessionId.
        RilReqMsrpSessionStatus statusRequest = new RilReqMsrpSessionStatus(
                mSlotId, getLooper());
        statusRequest
                .setResponseConsumer(status ->
                        handleRilReqMsrpSessionStatus(statusRequest, status));
        statusRequest.setAppSessionID(appSessionId);
        statusRequest.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        statusRequest.setStatus(msrpSessionStatus);
        SLogger.dbg(NETW_TAG, mSlotId,
                        "sendMsrpSessionStatus populated.");
        addToPendingQueue(statusRequest);
    }

    /**
     * RIL response for {@link SessionControlAdaptor#sendMsrpSessionStatus}
     */
    protected void handleRilReqMsrpSessionStatus(
            final RilReqMsrpSessionStatus request,
            OemRilConstants.Status status) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "handleRilReqMsrpSessionStatus " + status);
        ISessionNetworkListener networkListener = getSessionNetworkListener(request.getAppSessionId());
        networkListener.onReqMsrpSessionStatusRsp(request.getStatus());
    }

    @Override
    public void sendGroupChangeChairman(int sessionId,
                                        IShannonContactId ShannonContactId) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "sendGroupChangeChairman: " + ShannonContactId);
        // The admin number is the string form of the given contact id; a null id throws
        // NullPointerException at toString before anything is sent. The request is sent directly.
        RilReqChangeChairman changeChairman = new RilReqChangeChairman(
                mSlotId, getLooper());
        changeChairman
                .setResponseConsumer(
                        status -> handleRilReqChangeChairman(changeChairman, status));
        changeChairman.setAppSessionID(sessionId);
        changeChairman.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        changeChairman.setAdminNum(ShannonContactId.toString());
        mNetwork.sendRequest(changeChairman);
    }

    /**
     * RIL response for {@link SessionControlAdaptor#sendGroupChangeChairman}
     */
    protected void handleRilReqChangeChairman(
            final RilReqChangeChairman request,
            OemRilConstants.Status status) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "handleRilReqChangeChairman " + status);
        // Along with the status, forwards request.getRequestId(), which this class never sets on a
        // change chairman request.
        IGroupManageNetworkListener networkListener = getGroupManageNetworkListener(request.getAppSessionId());
        networkListener.onReqChangeChairmanRsp(request.getStatus(),
                request.getRequestId());
    }

    @Override
    public ISessionNetworkListener getSessionNetworkListener(int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId, "getSessionNetworkListener, sessionId: " + sessionId);
        // The int is boxed to an Integer equal to the key boxed in addSessionNetworkListener, so
        // the lookup matches by value. It returns null when nothing is registered.
        return (ISessionNetworkListener) mSessionNetworkListeners.
                get(sessionId);
    }

    @Override
    public void addSessionNetworkListener
            (int sessionId, ISessionNetworkListener listener) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "addSessionNetworkListener, sessionId: " + sessionId +
                                ", listener: " + listener);
        // A second add for the same id replaces the earlier listener without a warning.
        mSessionNetworkListeners.put(sessionId, listener);
    }

    @Override
    public void removeSessionNetworkListener(int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId,
                "removeSessionNetworkListener, sessionId: " + sessionId);
        // Removes the entry only when one exists; otherwise it logs an error and leaves the table
        // unchanged.
        if (mSessionNetworkListeners.get(sessionId) != null)
            mSessionNetworkListeners.remove(sessionId);
        else
            SLogger.err(NETW_TAG, mSlotId,
                    sessionId + " not mapped with mSessionNetworkListeners");
    }

    @Override
    public IGroupManageNetworkListener getGroupManageNetworkListener(
            int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "getGroupManageNetworkListener, sessionId: " + sessionId);
        // Returns null for an id with no group listener; the response handlers above call this
        // without a null check.
        return (IGroupManageNetworkListener) mGroupNetworkListeners
                .get(sessionId);
    }

    @Override
    public void addGroupManageNetworkListener(
            int sessionId, IGroupManageNetworkListener listener) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "addGroupManageNetworkListener, sessionId: " + sessionId +
                                ", listener: " + listener);
        // Replaces any listener already stored under the same id.
        mGroupNetworkListeners.put(sessionId, listener);
    }

    @Override
    public IFtMessageNetworkListener getFtMessageNetworkListener(int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId, "getFtMessageNetworkListener, sessionId: " + sessionId);
        return (IFtMessageNetworkListener) mFtMessageNetworkListeners
                .get(sessionId);
    }

    @Override
    public IFtSessionNetworkListener getFtSessionNetworkListener(
            int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId, "getFtSessionNetworkListener, sessionId: " + sessionId);
        return (IFtSessionNetworkListener) mFtSessionNetworkListeners
                .get(sessionId);
    }

    @Override
    public void addFtMessageNetworkListener(
            int sessionId, IFtMessageNetworkListener listener) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "addFtMessageNetworkListener, sessionId: " + sessionId +
                                ", listener: " + listener);
        mFtMessageNetworkListeners.put(sessionId, listener);
    }

    @Override
    public void addFtSessionNetworkListener(
            int sessionId, IFtSessionNetworkListener listener) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "addFtSessionNetworkListener, sessionId: " + sessionId +
                                ", listener: " + listener);
        mFtSessionNetworkListeners.put(sessionId, listener);
    }

    @Override
    public void removeFtMessageNetworkListener(int sessionId) {
        SLogger.dbg(NETW_TAG, mSlotId,
                "removeFtMessageNetworkListener, sessionId: " + sessionId);
        // Removes without a check; for an absent id Hashtable.remove returns null and changes
        // nothing.
        mFtMessageNetworkListeners.remove(sessionId);
    }

    @Override
    public INewSessionNetworkListener getNewSessionNetworkListener() {
        SLogger.dbg(NETW_TAG, mSlotId, "getNewSessionNetworkListener");
        return mNewSessionNetworkListener;
    }

    @Override
    public void addNewSessionNetworkListener(
            INewSessionNetworkListener mNewSessionNetworkListener) {
        SLogger.dbg(NETW_TAG, mSlotId,
                        "addNewSessionNetworkListener, listener: " + mNewSessionNetworkListener);
        // The parameter shadows the field, hence the this qualifier. Each call overwrites the
        // previous listener.
        this.mNewSessionNetworkListener = mNewSessionNetworkListener;
    }
}
