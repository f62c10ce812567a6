/*
 * Creates, looks up and removes the RCS sessions of one SIM slot: one-to-one chats, chatbot (MAAP)
 * chats, group chats and file transfers. It also keeps a map of file transfers keyed by transfer
 * id. Construction registers a new-session network listener and builds the session holder.
 * Sessions are stored in the ISessionHelper, keyed by conversation id. IParticipantManager maps
 * contacts or participant lists to conversation ids, and IChatbotManager decides whether a contact
 * goes down the chatbot path. The get-or-create methods look up a conversation id first and build
 * a session from a SessionDataBuilder only when none exists.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.filetransfer.IFileTransfer;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.State;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.session.ISessionHolder;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

/**
 * One instance serves one slot. Every helper is fetched through getInstance with mContext and
 * mSlotId, so all lookups stay scoped to that slot.
 */
public class SessionControlManager implements ISessionControlManager {
    private final Context mContext;
    private final int mSlotId;

    private static final String TAG = "[SESS]";
    /**
     * Insertion-ordered map from transfer id to IFileTransfer. All reads and writes here lock on
     * the map itself. It is a raw type, so values are cast back to IFileTransfer when read.
     */
    final HashMap mFileTransferList = new LinkedHashMap();
    /**
     * Assigned once in initControlAdaptor and only handed out by getSessionHolder.
     */
    ISessionHolder mSessionHolder;

    /**
     * mContext and mSlotId are assigned before initControlAdaptor runs because every getInstance
     * call inside it reads them.
     */
    public SessionControlManager(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        initControlAdaptor();
    }

    private void initControlAdaptor() {
        SLogger.dbg(TAG, mSlotId, "initControlAdaptor", LoggerTopic.MODULE);
        // Called only to obtain the message control adaptor instance for this slot; the returned
        // value is not kept.
        IMessageControlAdaptor.getInstance(mContext, mSlotId);
        // The listener receives this manager, so sessions that start from the network can be
        // routed back into it.
        ISessionControlAdaptor.getInstance(mContext, mSlotId)
                .addNewSessionNetworkListener(
                        new SessionControlManagerNewSessionNetworkListener(
                                mContext, mSlotId, this));
        mSessionHolder = new SessionHolder(mContext, mSlotId);
    }

    @Override
    public void addToFileTransferList(String transferId, IFileTransfer iFileTransfer) {
        synchronized (mFileTransferList) {
            SLogger.dbg(TAG, mSlotId, "addToFileTransferImplList, transferId: " + transferId,
                    LoggerTopic.MODULE);
            mFileTransferList.put(transferId, iFileTransfer);
        }
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    private void removeFromFileTransferList(String transferId) {
        synchronized (mFileTransferList) {
            SLogger.dbg(TAG, mSlotId, "addToFileTransferImplList, transferId: " + transferId,
                    LoggerTopic.MODULE);
            mFileTransferList.remove(transferId);
        }
    }

    @Override
    public IFileTransfer getFileTransfer(String transferId) {
        synchronized (mFileTransferList) {
            SLogger.dbg(TAG, mSlotId, "getFileTransferImpl, transferId: " + transferId,
                    LoggerTopic.MODULE);
            return (IFileTransfer) mFileTransferList.getOrDefault(transferId, null);
        }
    }

    @Override
    public IRcsSession getRcsSession(String conversationId) {
        return ISessionHelper.getInstance(mContext, mSlotId)
                .getRcsSession(conversationId);
    }

    @Override
    public ISingleSession createSingleSession(SessionDataBuilder sessionDataBuilder) {
        SLogger.dbg(TAG, mSlotId, "createSingleSession");
        sessionDataBuilder.setDirection(Direction.OUTGOING);
        ISingleSession singleSession = createNewSingleSession(
                mContext,
                mSlotId,
                Integer.MIN_VALUE,
                sessionDataBuilder);
        ISessionHelper.getInstance(mContext, mSlotId)
                .addRcsSession(singleSession);
        return singleSession;
    }

    /**
     * The constructor call sits in its own public method, so a subclass can supply a different
     * ISingleSession. Integer.MIN_VALUE arrives here as the id from createSingleSession.
     */
    public ISingleSession createNewSingleSession(Context context, int slotId, int id,
            SessionDataBuilder sessionDataBuilder) {
        return new SingleSession(context, slotId, id, sessionDataBuilder);
    }

    /**
     * If the profile is not ready, the constructor throws RcsProfileIllegalStateException. In that
     * case this returns null and nothing is added to the session helper, so callers must check for
     * null.
     */
    public IMaapSession createNewMaapSession(SessionDataBuilder sessionDataBuilder) {
        SLogger.dbg(TAG, mSlotId, "createMaapSession");
        try {
            IMaapSession maapSession = createNewMaapSession(mContext, mSlotId,
                    sessionDataBuilder);
            ISessionHelper.getInstance(mContext, mSlotId).addRcsSession(maapSession);
            return maapSession;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready",
                    LoggerTopic.MODULE);
            return null;
        }
    }

    public IMaapSession createNewMaapSession(Context context, int slotId,
            SessionDataBuilder sessionDataBuilder) throws RcsProfileIllegalStateException {
        return new MaapSession(context, slotId, sessionDataBuilder);
    }

    @Override
    public ISingleSession getSingleSession(String conversationId) {
        return ISessionHelper.getInstance(mContext, mSlotId)
                .getRcsSingleSession(conversationId);
    }

    @Override
    public ISingleSession getSingleSession(IShannonContactId aContact) {
        SLogger.dbg(TAG, mSlotId, "getSingleSession, contact: " + aContact.toString(),
                LoggerTopic.MODULE);
        IParticipantManager participantManager = IParticipantManager.getInstance(mContext, mSlotId);
        boolean isChatbot = IChatbotManager.getInstance(mContext, mSlotId)
                .isChatbotContact(aContact.toString());
        SLogger.dbg(TAG, mSlotId, "isChatbot: " + isChatbot, LoggerTopic.MODULE);
        if (isChatbot) {
            return getChatbot(aContact);
        }
        String conversationId = participantManager.getConversationId(aContact);
        ISessionHelper sessionHelper = ISessionHelper.getInstance(mContext, mSlotId);
        if (conversationId != null) {
            return sessionHelper.getRcsSingleSession(conversationId);
        }
        SessionDataBuilder sessionDataBuilder = SessionDataBuilder
                .getInstance(mContext, mSlotId);
        sessionDataBuilder.prepareDefaultSingleData(aContact);
        ISingleSession singleSession = createSingleSession(sessionDataBuilder);
        participantManager.addParticipantList(singleSession.getConversationId(),
                singleSession.getParticipantList());
        return singleSession;
    }

    @Override
    public IMaapSession getChatbot(IShannonContactId iShannonContactId) {
        IChatbotManager chatbotManager = IChatbotManager.getInstance(mContext, mSlotId);
        IParticipantManager participantManager = IParticipantManager
                .getInstance(mContext, mSlotId);
        String conversationId = participantManager.getConversationIdForMaap(iShannonContactId);
        ISessionHelper sessionHelper = ISessionHelper.getInstance(mContext, mSlotId);
        if (conversationId != null) {
            IMaapSession rcsMaapSession = sessionHelper.getRcsMaapSession(conversationId);
            if (chatbotManager.isInactiveChatbotContact(iShannonContactId.toString())) {
                if (rcsMaapSession != null) {
                    rcsMaapSession.displayMessage(
                            "Inactive Chatbot contact, don't send messages");
                    return rcsMaapSession;
                }
            } else if (!chatbotManager.isRetrievingSessionOngoing() && rcsMaapSession != null) {
                rcsMaapSession.setInitializeBot(false);
                rcsMaapSession.displayMessage(
                        "Remote contact turned to be chatbot,Switch to Chatbot from UI");
            }
            return rcsMaapSession;
        }
        SessionDataBuilder sessionDataBuilder = SessionDataBuilder
                .getInstance(mContext, mSlotId);
        sessionDataBuilder.prepareDefaultMaapSessionData(iShannonContactId);
        IMaapSession maapSession = createNewMaapSession(sessionDataBuilder);
        if (maapSession == null) {
            SLogger.dbg(TAG, mSlotId, "maapSession is null", LoggerTopic.MODULE);
            return null;
        }
        participantManager.addParticipantList(maapSession.getConversationId(),
                maapSession.getParticipantList());
        if (chatbotManager.isInactiveChatbotContact(iShannonContactId.toString())) {
            maapSession.displayMessage("Inactive Chatbot contact, don't send messages");
            return maapSession;
        }
        if (!chatbotManager.isRetrievingSessionOngoing()) {
            maapSession.setInitializeBot(false);
            maapSession.displayMessage(
                    "Remote contact turned to be chatbot,Switch to Chatbot from UI");
        }
        return maapSession;
    }

    @Override
    public void removeSingleChat(IShannonContactId shannonContactId) {
        SLogger.dbg(TAG, mSlotId, "removeSingleChat, contact: " + shannonContactId.toString(),
                LoggerTopic.MODULE);
        IParticipantManager participantManager = IParticipantManager.getInstance(mContext, mSlotId);
        String conversationId = participantManager
                .getConversationId(shannonContactId);
        if (conversationId != null) {
            ISessionHelper.getInstance(mContext, mSlotId)
                    .removeRcsSingleSession(conversationId);
            IMessageHelper.getInstance(mContext, mSlotId)
                    .removeSingleChatMessages(conversationId);
            participantManager.removeParticipantsByConversationId(conversationId);
            return;
        }
        SLogger.err(TAG, mSlotId, "unable to find session instance from mRcsSingleSessionList",
                LoggerTopic.MODULE);
    }

    /**
     * When the participants include a short code this returns null, and no session is created.
     */
    @Override
    public IGroupSession createGroupSession(IParticipantList participants, String subject,
            Uri uri) {
        // Default group data is built and then marked OUTGOING. The session is initiated before it
        // is registered, and the caller's participant list is stored under the new conversation
        // id.
        SLogger.dbg(TAG, mSlotId, "createGroupSession");
        if (participants.includesShortCode()) {
            SLogger.dbg(TAG, mSlotId, "short code not supported for GroupChat",
                    LoggerTopic.MODULE);
            return null;
        }
        SessionDataBuilder sessionDataBuilder = SessionDataBuilder
                .getInstance(mContext, mSlotId);
        sessionDataBuilder.prepareDefaultGroupData(participants, subject, uri);
        sessionDataBuilder.setDirection(Direction.OUTGOING);
        IGroupSession groupSession = createNewGroupSession(mContext, mSlotId,
                sessionDataBuilder);
        groupSession.initiateGroupSession();
        ISessionHelper.getInstance(mContext, mSlotId).addRcsSession(groupSession);
        IParticipantManager.getInstance(mContext, mSlotId)
                .addParticipantList(groupSession.getConversationId(), participants);
        return groupSession;
    }

    public IGroupSession createNewGroupSession(Context context, int slotId,
            SessionDataBuilder sessionDataBuilder) {
        return new GroupSession(context, slotId, sessionDataBuilder);
    }

    @Override
    public IGroupSession getGroupSession(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "getGroupSession, conversationId: " + conversationId,
                LoggerTopic.MODULE);
        if (conversationId != null) {
            return ISessionHelper.getInstance(mContext, mSlotId)
                    .getRcsGroupSession(conversationId);
        }
        SLogger.err(TAG, mSlotId, "unable to find groupSession.", LoggerTopic.MODULE);
        return null;
    }

    @Override
    public IGroupSession initiateGroupSessionWithIcon(List contacts, String subject, Uri uri) {
        IParticipantList participants = getParticipantListFromContacts(mContext,
                mSlotId, contacts);
        IGroupSession groupSession = findGroupSession(participants, subject);
        if (groupSession == null) {
            SLogger.dbg(TAG, mSlotId, "GroupSession was not found. Create new GroupSession",
                    LoggerTopic.MODULE);
            return createGroupSession(participants, subject, uri);
        }
        return groupSession;
    }

    public IParticipantList getParticipantListFromContacts(Context context, int slotId,
            List contacts) {
        return IParticipantList.fromContacts(context, slotId, contacts);
    }

    /**
     * Returns null in two cases: no conversation id matches the participants and subject, or the
     * id resolves to no stored group session.
     */
    private IGroupSession findGroupSession(IParticipantList participants, String subject) {
        SLogger.dbg(TAG, mSlotId,
                "findGroupSession, participantList: " + participants.toString() +
                        ", subject: " + subject,
                LoggerTopic.MODULE);
        String conversationId = IParticipantManager.getInstance(mContext, mSlotId)
                .getConversationId(participants, subject);
        if (conversationId == null) {
            SLogger.dbg(TAG, mSlotId, "ConversationId was not found",
                    LoggerTopic.MODULE);
            return null;
        }
        IGroupSession groupSession = getGroupSession(conversationId);
        if (groupSession == null) {
            SLogger.dbg(TAG, mSlotId, "GroupSession was not found",
                    LoggerTopic.MODULE);
            return null;
        }
        return groupSession;
    }

    @Override
    public void removeGroupChat(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "removeGroupChat, conversationId: " + conversationId,
                LoggerTopic.MODULE);
        ISessionHelper.getInstance(mContext, mSlotId)
                .removeRcsGroupSession(conversationId);
        IMessageHelper.getInstance(mContext, mSlotId)
                .removeGroupChatMessages(conversationId);
        IParticipantManager.getInstance(mContext, mSlotId)
                .removeParticipantsByConversationId(conversationId);
    }

    @Override
    public IFtSession createFtSession(SessionDataBuilder sessionDataBuilder) {
        return new FtSession(mContext, mSlotId, sessionDataBuilder);
    }

    @Override
    public IFtSession getFtSession(IShannonContactId ftContact) {
        SLogger.dbg(TAG, mSlotId, "getFtSession, contactId: " + ftContact,
                LoggerTopic.MODULE);
        IRcsSession ftSingleSession = getSingleSession(ftContact);
        SessionDataBuilder sessionDataBuilder = SessionDataBuilder.getInstance(mContext, mSlotId);
        SLogger.dbg(TAG, mSlotId, "File Conversation Id: " +
                (ftSingleSession != null ? ftSingleSession.getConversationId() : null),
                LoggerTopic.MODULE);
        if (ftSingleSession != null && ftSingleSession.getConversationId() != null) {
            sessionDataBuilder.prepareDefaultFtData(ftSingleSession.getConversationId(),
                    ftSingleSession.getParticipantList());
        } else {
            IParticipantList participants = IParticipantList
                    .withParticipant(mContext, mSlotId, new Participant(mContext,
                            mSlotId, ftContact));
            sessionDataBuilder.prepareDefaultFtData(participants);
        }
        if (IChatbotManager.getInstance(mContext, mSlotId)
                .isChatbotContact(ftContact.toString())) {
            SLogger.dbg(TAG, mSlotId, ftContact.toString() + " is chatbot Contact",
                    LoggerTopic.MODULE);
            sessionDataBuilder.setSessionType(SessionType.CHATBOT);
        }
        return createFtSession(sessionDataBuilder);
    }

    @Override
    public IFtSession getFtGroupSession(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "getFtGroupSession with conversationId: " + conversationId,
                LoggerTopic.MODULE);
        IGroupSession rcsGroupSession = ISessionHelper
                .getInstance(mContext, mSlotId).getRcsGroupSession(conversationId);
        IParticipantList participantList = rcsGroupSession.getParticipantList();
        SessionDataBuilder sessionDataBuilder = SessionDataBuilder
                .getInstance(mContext, mSlotId);

        sessionDataBuilder
                .prepareDefaultFtDataForGroupChat(participantList,
                        rcsGroupSession.getConversationId());
        // The session type is refreshed before it is read, so the branch below sees the current
        // value.
        rcsGroupSession.updateSessionType();
        SLogger.dbg(TAG, mSlotId, "Group session type: " + rcsGroupSession.getSessionType(),
                LoggerTopic.MODULE);
        // Type selection works like this. A GROUP session copies the type and focus uri. Otherwise
        // an FT_MSRP transfer type gives ONE_TO_MANY. Anything else gives LARGE_MODE_GROUP with
        // mCopyControl set to 0.
        if (rcsGroupSession.getSessionType() == SessionType.GROUP) {
            sessionDataBuilder.mSessionType = SessionType.GROUP;
            SLogger.dbg(TAG, mSlotId, "Focus uri: " + rcsGroupSession.getFocusUri(),
                    LoggerTopic.MODULE);
            sessionDataBuilder.mFocusUri = rcsGroupSession.getFocusUri();
        } else if (sessionDataBuilder.mFtType == FtType.FT_MSRP) {
            sessionDataBuilder.mSessionType = SessionType.ONE_TO_MANY;
        } else {
            sessionDataBuilder.mSessionType = SessionType.LARGE_MODE_GROUP;
            sessionDataBuilder.mCopyControl = 0;
        }
        return createFtSession(sessionDataBuilder);
    }

    @Override
    public void removeFtSession(IShannonContactId shannonContactId) {
        SLogger.dbg(TAG, mSlotId, "removeFtSession");
        IFtSession ftSession = getFtSession(shannonContactId);
        if (ftSession != null) {
            SLogger.dbg(TAG, mSlotId, "Session removed from db");
        } else {
            SLogger.dbg(TAG, mSlotId, "Session doesn't exist");
        }
    }

    @Override
    public HashMap getFileTransferList() {
        HashMap fileTransferList;
        synchronized (mFileTransferList) {
            fileTransferList = mFileTransferList;
        }
        return fileTransferList;
    }

    @Override
    public void removeFileTransfer(String transferId) {
        SLogger.dbg(TAG, mSlotId, "removeFileTransfer",
                LoggerTopic.MODULE);
        ISessionHelper sessionHelper = ISessionHelper.getInstance(mContext, mSlotId);
        sessionHelper.removeRcsFtSessionForReports(transferId);
        removeFromFileTransferList(transferId);
        sessionHelper.removeSingleFileTransfer(transferId);
    }

    @Override
    public void deactivateOnGoingSession() {
        SLogger.dbg(TAG, mSlotId, "deactivateOnGoingSession",
                LoggerTopic.MODULE);
        for (IRcsSession iRcsSession : (Collection<IRcsSession>) ISessionHelper
                .getInstance(mContext, mSlotId).getSessionListCache()) {
            SLogger.dbg(TAG, mSlotId,
                    "conversationId: " + iRcsSession.getContributionId(), LoggerTopic.MODULE);
            if (iRcsSession instanceof ISingleSession) {
                ISingleSession iSingleSession = (ISingleSession) iRcsSession;
                // A single chat is torn down only when its MSRP connection is established. The SIP
                // session is ended before the MSRP connection is closed.
                if (iSingleSession.getTransferConnection()
                        .getMsrpConnectionStatus() ==
                        MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
                    iSingleSession.terminateSipSession();
                    iSingleSession.getTransferConnection().closeMsrpConnection();
                }
            } else if (iRcsSession instanceof IGroupSession) {
                IGroupSession iGroupSession = (IGroupSession) iRcsSession;
                // Only STARTED or INITIATING groups are stopped and marked ABORTED; groups in any
                // other state keep their state.
                if (iGroupSession.getGsmaState() == GroupChat.State.STARTED ||
                        iGroupSession.getGsmaState() == GroupChat.State.INITIATING) {
                    iGroupSession.terminateSipSession();
                    iGroupSession.setGsmaState(GroupChat.State.ABORTED);
                }
            } else if (iRcsSession instanceof IFtSession) {
                IFtSession iFtSession = (IFtSession) iRcsSession;
                FileState fileState = iFtSession.getFileState();
                // The FT connection is terminated only while INITIATING or STARTED. The session
                // connection is released for every FT session, and every FT session ends as
                // ABORTED with ABORTED_BY_SYSTEM, whatever state it had before.
                if (fileState == FileState.INITIATING || fileState == FileState.STARTED) {
                    iFtSession.terminateFtSessionConnection();
                }
                iFtSession.releaseSessionConnection();
                iFtSession.setFtState(FileState.ABORTED,
                        FileTransfer.ReasonCode.ABORTED_BY_SYSTEM);
            }
        }
    }

    @Override
    public ISessionHolder getSessionHolder() {
        return this.mSessionHolder;
    }
}
