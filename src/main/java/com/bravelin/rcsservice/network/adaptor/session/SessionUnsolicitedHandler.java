package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.INewSessionNetworkListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.Hashtable;

/**
 * This class is used to parse received RIL messages from modem.
 */
class SessionUnsolicitedHandler {

    /**
     * Shared log tag for every network adaptor message written by this handler.
     */
    protected static final String TAG = "[NETW]";

    final SessionControlAdaptor mParent;
    final Context mContext;
    final int mSlotId;

    /**
     * Holds the parent adaptor, whose message table and listener lookups every handler depends on.
     * Construction registers nothing, so initListener must be called afterwards.
     */
    SessionUnsolicitedHandler(Context context, int slotId, SessionControlAdaptor parent) {
        mParent = parent;
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Registers one parser per unsolicited indication id in the parent's shared message table and
     * binds each parser's result consumer to its handler. Nothing is dispatched for these ids
     * until this runs. Calling it again replaces the earlier parser instances, because put
     * overwrites existing keys.
     */
    void initListener() {

        Hashtable<RcsIndRsmId, UnsolicitedRcsMsg> messageList = mParent.getMessageList();

        RilIndImAbortMt indImAbort = new RilIndImAbortMt(mContext, mSlotId);
        // Each lambda captures the parser instance itself. The handler then reads the fields
        // parsed into that same object when the consumer fires.
        indImAbort.setResultConsumer(r -> handleRilIndImAbortMt(indImAbort, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_ABORT_MT, indImAbort);

        RilIndImChatMt indImChatMt = new RilIndImChatMt(mContext, mSlotId);
        indImChatMt.setResultConsumer(r -> handleRilIndImChatMt(indImChatMt, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_CHAT_MT, indImChatMt);

        RilIndImChatRsp indImChatRsp = new RilIndImChatRsp(mContext, mSlotId);
        indImChatRsp.setResultConsumer(r -> handleRilIndImChatRsp(indImChatRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_CHAT_RSP, indImChatRsp);

        RilIndImTermMt indImTermMt = new RilIndImTermMt(mContext, mSlotId);
        indImTermMt.setResultConsumer(r -> handleRilIndImTermMt(indImTermMt, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_TERM_MT, indImTermMt);

        RilIndImTermRsp indImTermRsp = new RilIndImTermRsp(mContext, mSlotId);
        indImTermRsp.setResultConsumer(r -> handleRilIndImTermRsp(indImTermRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_TERM_RSP, indImTermRsp);

        RilIndGroupChatAddUserRsp indAddUserRsp = new RilIndGroupChatAddUserRsp(mContext,
                mSlotId);
        indAddUserRsp.setResultConsumer(r -> handleRilIndGroupChatAddUserRsp(indAddUserRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_ADD_USER_RSP, indAddUserRsp);

        RilIndGroupChatRemoveUserRsp indRemoveUserRsp = new RilIndGroupChatRemoveUserRsp(mContext,
                mSlotId);
        indRemoveUserRsp.setResultConsumer(r -> handleRilIndGroupChatRemoveUserRsp(
                indRemoveUserRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_REMOVE_USER_RSP, indRemoveUserRsp);

        RilIndGroupChatSubjectRsp indGroupChatSubjectRsp = new RilIndGroupChatSubjectRsp(mContext,
                mSlotId, 1);
        // Subject responses are only logged, and no network listener is notified.
        indGroupChatSubjectRsp.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndGroupChatSubjectRsp " + r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_SUBJECT_RSP,
                indGroupChatSubjectRsp);

        // The change chairman response handler forwards to the group manage listener.
        RilIndChangeChairmanRsp indChangeChairmanRsp = new RilIndChangeChairmanRsp(mContext, mSlotId,
                1);
        indChangeChairmanRsp.setResultConsumer(r -> handleRilIndChangeChairmanRsp(indChangeChairmanRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_CHANGE_CHAIRMAN_RSP, indChangeChairmanRsp);

        RilIndCmsImProgressMT indCmsImProgressMt = new RilIndCmsImProgressMT(mContext, mSlotId,
                1);
        // Chat progress indications from CMS are only logged.
        indCmsImProgressMt.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndCmsImProgressMT " + r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_CMS_IM_PROGRESS_MT, indCmsImProgressMt);

        RilIndGroupChatNicknameRsp indGroupChatNicknameRsp = new RilIndGroupChatNicknameRsp(
                mContext,
                mSlotId, 1);
        // Nickname responses are only logged.
        indGroupChatNicknameRsp.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndGroupChatNicknameRsp " + r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_NICKNAME_RSP,
                indGroupChatNicknameRsp);

        RilIndImGroupListRsp indImGroupListRsp = new RilIndImGroupListRsp(mContext, mSlotId,
                1);
        // Group list responses are only logged.
        indImGroupListRsp.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndImGroupListRsp " + r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_LIST_RSP, indImGroupListRsp);

        RilIndImGroupInfoMT indImGroupInfoMt = new RilIndImGroupInfoMT(mContext, mSlotId,
                1);
        indImGroupInfoMt.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndImGroupInfoMT " + r));
        // This one parser instance is registered under both the group list id and the group info
        // id, so both indications are parsed by the same object and end in the same debug log.
        // Give each id its own instance if the two ever need different handling or separate parsed
        // state.
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_LIST_MT, indImGroupInfoMt);
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_INFO_MT, indImGroupInfoMt);

        RilIndImGroupInfoRsp indImGroupInfoRsp = new RilIndImGroupInfoRsp(mContext, mSlotId,
                1);
        // Group info responses are only logged.
        indImGroupInfoRsp.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndImGroupInfoRsp " + r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_INFO_RSP, indImGroupInfoRsp);

        RilIndGroupChatUserInfoMT indGroupChatUserInfoMt = new RilIndGroupChatUserInfoMT(mContext,
                mSlotId, 1);
        indGroupChatUserInfoMt.setResultConsumer(
                r -> handleRilIndGroupChatUserInfoMT(indGroupChatUserInfoMt, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_USER_INFO_MT,
                indGroupChatUserInfoMt);

        RilIndFileTransferMsrpRsp indFtMsrpRsp = new RilIndFileTransferMsrpRsp(mContext, mSlotId,
                1);
        indFtMsrpRsp.setResultConsumer(r -> handleRilIndFileTransferMsrpRsp(indFtMsrpRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_RSP, indFtMsrpRsp);

        RilIndFileTransferMsrpTerminateRsp indFtTerminateRsp =
                new RilIndFileTransferMsrpTerminateRsp(
                        mContext, mSlotId, 1);
        indFtTerminateRsp
                .setResultConsumer(r -> handleRilIndFileTransferMsrpTerminateRsp(indFtTerminateRsp, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_RSP, indFtTerminateRsp);

        RilIndFileTransferMsrpTerminateMT indFtTerminateMt = new RilIndFileTransferMsrpTerminateMT(
                mContext, mSlotId, 1);
        indFtTerminateMt
                .setResultConsumer(r -> handleRilIndFileTransferMsrpTerminateMT(indFtTerminateMt, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_MT, indFtTerminateMt);

        RilIndFileTransferMsrpMT indFileTransferMt = new RilIndFileTransferMsrpMT(mContext,
                mSlotId, 1);
        indFileTransferMt.setResultConsumer(r -> handleRilIndFileTransferMsrpMT(indFileTransferMt, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT, indFileTransferMt);

        RilIndFileTransferMsrpMtCFM indFileTransferMtCfm = new RilIndFileTransferMsrpMtCFM(
                mContext, mSlotId, 1);
        indFileTransferMtCfm.setResultConsumer(r -> handleRilIndFileTransferMsrpMtCFM(indFileTransferMtCfm, r));
        messageList.put(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT_CFM, indFileTransferMtCfm);

        RilIndFileTransferMsrpProgressMT indFtMsrpProgressMt =
                new RilIndFileTransferMsrpProgressMT(mContext, mSlotId, 1);
        // File transfer progress indications are only logged, and the FT listener receives no
        // progress callback from this class.
        indFtMsrpProgressMt.setResultConsumer(
                r -> SLogger.dbg(TAG, mSlotId, "RilIndFileTransferMsrpProgressMT " + r));
        messageList
                .put(RcsIndRsmId.SIT_RCS_IND_FT_MSRP_PROGRESS_MT, indFtMsrpProgressMt);

        RilIndMsrpSessionStatus msrpSessionStatusIndication =
                new RilIndMsrpSessionStatus(mContext, mSlotId);
        msrpSessionStatusIndication.setResultConsumer(
                r -> handleRilIndMsrpSessionStatus(msrpSessionStatusIndication, r));
        messageList.put(
                RcsIndRsmId.SIT_RCS_IND_MSRP_SESSION_STATUS, msrpSessionStatusIndication);
    }


    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT_CFM created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indFtMsrpMtCfm RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndFileTransferMsrpMtCFM(RilIndFileTransferMsrpMtCFM indFtMsrpMtCfm, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndFileTransferMsrpMtCFM " + status);
        // The FT listener is looked up by the app session id carried in the indication. The
        // confirmation status forwarded is the parsed one, not the RIL status argument, which is
        // only logged.
        mParent.getFtMessageNetworkListener(indFtMsrpMtCfm.getAppSessionId())
                .onIndFtMsrpCFM(indFtMsrpMtCfm.getStatus());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_ABORT_MT created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indImAbortMt RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndImAbortMt(RilIndImAbortMt indImAbortMt, OemRilConstants.Status status) {

        SLogger.dbg(TAG, mSlotId, "handleRilIndImAbortMt " + status);
        // Abort cause, reason code and reason text all come from the parsed indication. The RIL
        // status argument is only logged.
        mParent.getSessionNetworkListener(indImAbortMt.getAppSessionId())
                .onIndImAbortMt(indImAbortMt.getIndImAbortCause(),
                        indImAbortMt.getReasonCode(), indImAbortMt.getReasonText());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_CHAT_MT created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes New Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indChatMt RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndImChatMt(RilIndImChatMt indChatMt, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndImChatMt " + status);

        // The new session listener is fetched once per indication. It is used for every branch
        // below, whether group, chatbot or single.
        INewSessionNetworkListener listener = mParent.getNewSessionNetworkListener();

        // A fresh builder is made for each indication and handed to exactly one listener callback.
        SessionDataBuilder sessionBuilder = new SessionDataBuilder(mContext, mSlotId);
        ChatBitMask chatSessionBitMask =
                new ChatBitMask(mSlotId, indChatMt.getBitMask());
        // The receive time comes from the indication's own date and time info, not from the local
        // clock at handling time.
        RcsDateTime recvDate = new RcsDateTime(indChatMt.getIndDateTimeInfo());
        byte[] contacts = indChatMt.getContacts();
        // Without contacts no participant list can be built. The indication is dropped with only a
        // debug log, and neither a session listener nor geo handling is reached.
        if (contacts == null) {
            SLogger.dbg(TAG, mSlotId, "Error : Contacts is null ");
            return;
        }
        // Participant status here is derived from the RIL status of this indication. The file
        // transfer path uses ParticipantStatus.UNDEFINED instead.
        IParticipantList participantList =
                IParticipantList.fromData(
                        mContext,
                        mSlotId,
                        indChatMt.getConversationId(),
                        contacts, ParticipantStatus.fromRILMessageStatus(status));

        // formatPhoneNumber returning null is treated as an invalid sender format. Only the group
        // branch below reacts to that.
        String indSender = indChatMt.getIndSender();
        PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId,
                indSender);
        String sender = phoneNumberUtil.formatPhoneNumber();

        // The participant count alone selects the session kind. Two or more means a group, exactly
        // one means one to one, and zero is logged as an error and dropped. Group sessions never
        // check the chatbot flag.
        if (participantList.getNumberOfParticipants() >= 2) {
            SLogger.dbg(TAG, mSlotId, "Handling incoming IM Chat for group chat.");

            // Group chats need an originating contact. If the sender cannot be formatted,
            // referredBy is formatted in its place. If referredBy is absent, the raw unformatted
            // sender is used. If referredBy is present but also fails to format, sender stays null
            // and is passed to the builder as null.
            if (sender == null) {
                SLogger.dbg(TAG, mSlotId, "Invalid sender number format: " + indSender);
                String referredBy = indChatMt.getReferredBy();
                if (referredBy == null) {
                    SLogger.dbg(TAG, mSlotId, "Use " + indSender + " as original contact.");
                    sender = indSender;
                } else {
                    phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId, referredBy);
                    String createdBy = phoneNumberUtil.formatPhoneNumber();
                    if (createdBy != null) {
                        sender = createdBy;
                        SLogger.dbg(TAG, mSlotId, "Use: " + sender + " as original contact.");
                    }
                }
            }

            sessionBuilder.incomingImGroupSessionMt(indChatMt.getConversationId(),
                    indChatMt.getContributionId(),
                    ChatMode.SESSION_MODE, chatSessionBitMask,
                    indChatMt.getInReplyToContributionId(), recvDate, participantList,
                    indChatMt.getFocusUri(), Direction.INCOMING, sender, indChatMt.getSubject());

            // The app session id of the indication and its MSRP info are passed through unchanged
            // with the built session data.
            listener.onIncomingImGroupSession(indChatMt.getAppSessionId(),
                    indChatMt.getConversationId(), sessionBuilder, indChatMt.getMsrpInfo());
        } else if (participantList.getNumberOfParticipants() == 1) {
            SLogger.dbg(TAG, mSlotId, "Handling incoming IM Chat for one to one.");
            // The chatbot flag is only checked for one to one sessions. Both one to one branches
            // pass the indication's display name to the builder instead of the formatted sender
            // computed above.
            if (chatSessionBitMask.contains(ChatBitMask.ChatBitMaskFlag.IS_CHATBOT)) {
                SLogger.dbg(TAG, mSlotId, "Message received from Chatbot");
                sessionBuilder.incomingMaapSessionMt(indChatMt.getConversationId(),
                        indChatMt.getContributionId(),
                        ChatMode.SESSION_MODE, chatSessionBitMask,
                        indChatMt.getInReplyToContributionId(), recvDate, participantList,
                        indChatMt.getFocusUri(), Direction.INCOMING, indChatMt.getIndDisplayName());

                listener.onIncomingMaapSession(indChatMt.getAppSessionId(),
                        indChatMt.getConversationId(), sessionBuilder,
                        indChatMt.getMsrpInfo());
            } else {

                sessionBuilder.incomingImSingleSessionMt(indChatMt.getConversationId(),
                        indChatMt.getContributionId(),
                        ChatMode.SESSION_MODE, chatSessionBitMask,
                        indChatMt.getInReplyToContributionId(), recvDate, participantList,
                        indChatMt.getFocusUri(), Direction.INCOMING, indChatMt.getIndDisplayName());

                listener.onIncomingImSingleSession(indChatMt.getAppSessionId(),
                        indChatMt.getConversationId(), sessionBuilder,
                        indChatMt.getMsrpInfo());
            }
        } else {
            // Reached when fromData yields no participants. Returning here also skips the geo
            // message step at the end of the method.
            SLogger.err(TAG, mSlotId, "invalid number of participants: " + participantList.getNumberOfParticipants());
            return;
        }

        // Geo message handling runs only after a session listener has been notified. The early
        // returns for null contacts and for an invalid participant count skip it. Since
        // appSessionId is not used by getMessageControlAdaptor, the call reaches the adaptor
        // shared by this context and slot.
        IMessageControlAdaptor controlAdaptor = getMessageControlAdaptor(
                indChatMt.getAppSessionId());
        controlAdaptor.handleGeoMessage(indChatMt, indChatMt.getConversationId(),
                chatSessionBitMask, participantList, recvDate);
    }

    /**
     * The appSessionId argument is not used. Every call returns the adaptor for this context and
     * slot, so all app sessions on a slot share one IMessageControlAdaptor.
     */
    IMessageControlAdaptor getMessageControlAdaptor(int appSessionId) {
        return IMessageControlAdaptor.getInstance(mContext, mSlotId);
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_CHAT_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indChatRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndImChatRsp(RilIndImChatRsp indChatRsp, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndImChatRsp " + status);
        // The response fields are bundled in constructor order into one SessionResp. Reordering
        // them here changes which value lands in which field.
        SessionResp sessionResponse = new SessionResp(
                indChatRsp.getSipSessionStatus(),
                indChatRsp.getBitMask(),
                indChatRsp.getSipResponseCode(),
                indChatRsp.getReasonCode(),
                indChatRsp.getWarningCode(),
                indChatRsp.getFocusUri(),
                indChatRsp.getIndDisplayName(),
                indChatRsp.getReasonText()
        );

        // The focus URI is passed twice, once inside the SessionResp and once as its own argument.
        mParent.getSessionNetworkListener(indChatRsp.getAppSessionId())
                .onIndImChatRsp(sessionResponse, indChatRsp.getMsrpInfo(), indChatRsp.getFocusUri());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_TERM_MT created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indTermMt RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndImTermMt(RilIndImTermMt indTermMt, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndImTermMt " + status);
        // The group admin quit value from the indication is passed along with status, reason code
        // and reason text.
        mParent.getSessionNetworkListener(indTermMt.getAppSessionId())
                .onIndImTermMt(indTermMt.getStatus(), indTermMt.getReasonCode(),
                        indTermMt.getGroupAdminQuit(), indTermMt.getReasonText());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_TERM_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indTermRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndImTermRsp(RilIndImTermRsp indTermRsp, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndImTermRsp " + status);
        mParent.getSessionNetworkListener(indTermRsp.getAppSessionId())
                .onIndImTermRsp(indTermRsp.getStatus());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_ADD_USER_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indAddUserRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndGroupChatAddUserRsp(RilIndGroupChatAddUserRsp indAddUserRsp,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndGroupChatAddUserRsp " + status);

        // The request id is forwarded so the listener can pair this response with the add user
        // request it answers.
        mParent.getGroupManageNetworkListener(indAddUserRsp.getAppSessionId())
                .onIndImGroupChatAddUserRsp(indAddUserRsp.getStatus(),
                        indAddUserRsp.getRequestId(),
                        indAddUserRsp.getReasonCode(),
                        indAddUserRsp.getReasonText());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_REMOVE_USER_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indRemoveUserRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndGroupChatRemoveUserRsp(RilIndGroupChatRemoveUserRsp indRemoveUserRsp,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndGroupChatRemoveUserRsp " + status);
        // The request id is forwarded so the listener can pair this response with the remove user
        // request it answers.
        mParent.getGroupManageNetworkListener(indRemoveUserRsp.getAppSessionId())
                .onIndImGroupChatRemoveUserRsp(indRemoveUserRsp.getStatus(),
                        indRemoveUserRsp.getRequestId(),
                        indRemoveUserRsp.getReasonCode(),
                        indRemoveUserRsp.getReasonText());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_CHANGE_CHAIRMAN_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indChangeChairmanRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndChangeChairmanRsp(RilIndChangeChairmanRsp indChangeChairmanRsp,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndChangeChairmanRsp " + status);

        // The request id is forwarded so the listener can pair this response with the change
        // chairman request it answers.
        mParent.getGroupManageNetworkListener(indChangeChairmanRsp.getAppSessionId())
                .onIndChangeChairmanRsp(indChangeChairmanRsp.getStatus(), indChangeChairmanRsp.getRequestId(),
                        indChangeChairmanRsp.getReasonCode(), indChangeChairmanRsp.getReasonText());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_USER_INFO_MT created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indGroupChatUserInfoMt RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndGroupChatUserInfoMT(RilIndGroupChatUserInfoMT indGroupChatUserInfoMt,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndGroupChatUserInfoMT " + status);
        // All conference state parsed from the indication is forwarded in one call, including
        // participant list, subject and icon.
        mParent.getGroupManageNetworkListener(indGroupChatUserInfoMt.getAppSessionId())
                .onIndGroupChatUserInfoMt(indGroupChatUserInfoMt.getConfigEntity(),
                        indGroupChatUserInfoMt.getConfState(),
                        indGroupChatUserInfoMt.getConfUserCount(),
                        indGroupChatUserInfoMt.getParticipantList(),
                        indGroupChatUserInfoMt.getStateActive(),
                        indGroupChatUserInfoMt.getStateLocked(),
                        indGroupChatUserInfoMt.getSubject(),
                        indGroupChatUserInfoMt.getIcon());
    }


    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_FT_MSRP_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indMsrpRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndFileTransferMsrpRsp(RilIndFileTransferMsrpRsp indMsrpRsp,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndFileTransferMsrpRsp " + status);

        mParent.getFtMessageNetworkListener(indMsrpRsp.getAppSessionId())
                .onIndFtMsrpRsp(indMsrpRsp.getMsrpConnId(), indMsrpRsp.getStatus(),
                        indMsrpRsp.getSipCode(), indMsrpRsp.getReasonText(), indMsrpRsp.getMsrpInfo(),
                        indMsrpRsp.getReasonCode(), indMsrpRsp.getSipCode());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_RSP created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indTerminateRsp RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndFileTransferMsrpTerminateRsp(RilIndFileTransferMsrpTerminateRsp indTerminateRsp,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndFileTransferMsrpTerminateRsp " + status);

        mParent.getSessionNetworkListener(indTerminateRsp.getAppSessionId())
                .onIndFtTermRsp(indTerminateRsp.getStatus());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_MT created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Network Layer listener
     * with the parsed result codes.
     *
     * @param indTerminateMt RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndFileTransferMsrpTerminateMT(RilIndFileTransferMsrpTerminateMT indTerminateMt,
            OemRilConstants.Status status) {

        SLogger.dbg(TAG, mSlotId, "handleRilIndFileTransferMsrpTerminateMT " + status);

        // Cause and reason code are forwarded, and the listener is resolved by the app session id
        // of the indication.
        mParent.getFtMessageNetworkListener(indTerminateMt.getAppSessionId())
                .onFileTransferTerminate(indTerminateMt.getCause(),
                        indTerminateMt.getReasonCode());
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes New Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indMsrpMt RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndFileTransferMsrpMT(RilIndFileTransferMsrpMT indMsrpMt,
            OemRilConstants.Status status) {

        SLogger.dbg(TAG, mSlotId, "handleRilIndFileTransferMsrpMT " + status);

        INewSessionNetworkListener listener = mParent.getNewSessionNetworkListener();

        SessionDataBuilder sessionBuilder = new SessionDataBuilder(mContext, mSlotId);

        byte[] participant = indMsrpMt.getParticipant();
        String conversationId = indMsrpMt.getConversationId();

        // A missing participant drops the indication after a debug log, and no listener is
        // notified.
        if (participant != null) {
            IShannonContactId shannonContactId =
                    IShannonContactId.fromByteArray(mContext, mSlotId, participant);

            // Search existing participantList for target database
            String databaseConversationId =
                    IParticipantManager.getInstance(mContext, mSlotId)
                            .getConversationId(shannonContactId);

            // Prefer the conversation id already stored for this participant
            if (databaseConversationId != null &&
                    !databaseConversationId.equals(conversationId)) {
                SLogger.dbg(TAG, mSlotId, "replaced incoming conversationId with existing Id: "
                        + databaseConversationId);
                conversationId = databaseConversationId;
            }

            // The participant list is built with the conversation id that may have been replaced
            // above.
            IParticipantList participantList =
                    IParticipantList.fromData(
                            mContext,
                            mSlotId,
                            conversationId,
                            participant,
                            ParticipantStatus.UNDEFINED);

            SessionType sessionType = indMsrpMt.getSessionType();

            int appSessionId = indMsrpMt.getAppSessionId();

            // Only LARGE_ONE_TO_ONE takes the large transfer path. Every other session type,
            // including a null one, goes to the regular file transfer path.
            if (sessionType == SessionType.LARGE_ONE_TO_ONE) {
                sessionBuilder.incomingFileTransferLarge(conversationId,
                        indMsrpMt.getContributionId(),
                        indMsrpMt.getInReplyContributionId(), participantList, Direction.INCOMING,
                        sessionType, indMsrpMt.getSelfUri());

                listener.onIncomingFileTransferLarge(appSessionId,
                        conversationId,
                        sessionBuilder,
                        indMsrpMt.getMsrpInfo(),
                        indMsrpMt.getFileAttribute(), indMsrpMt.getImdnMsgId(),
                        indMsrpMt.getImdnInfoBitMask());
            } else {
                sessionBuilder.incomingFileTransfer(conversationId, indMsrpMt.getContributionId(),
                        indMsrpMt.getInReplyContributionId(), participantList, Direction.INCOMING,
                        sessionType, indMsrpMt.getSelfUri());

                listener.onIncomingFileTransfer(appSessionId, conversationId,
                        sessionBuilder, indMsrpMt.getMsrpInfo(),
                        indMsrpMt.getFileAttribute(), indMsrpMt.getImdnMsgId(),
                        indMsrpMt.getImdnInfoBitMask());
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Error:participant is null");
        }
    }

    /**
     * This method handles incoming unsolicited messages
     * of RcsIndRsmId.SIT_RCS_IND_MSRP_SESSION_STATUS created by RIL.
     * This method fetches result codes from Unsolicited RIL and invokes Session Network Layer
     * listener with the parsed result codes.
     *
     * @param indMsrpSessionStatus RIL message to be parsed.
     * @param status ril constant status of message from modem.
     */
    void handleRilIndMsrpSessionStatus(RilIndMsrpSessionStatus indMsrpSessionStatus,
            OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilIndMsrpSessionStatus " + status);
        // The integer status is mapped to a MsrpSessionCpStatus before delivery. The RIL status
        // argument is only logged.
        mParent.getSessionNetworkListener(indMsrpSessionStatus.getAppSessionId())
                .onIndMsrpSessionStatus(MsrpSessionCpStatus.getEnumByInt(
                        indMsrpSessionStatus.getStatus()));
    }
}
