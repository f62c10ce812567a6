/*
 * Handles network callbacks that announce incoming sessions for one SIM slot: pager messages,
 * standalone messages, IM single and group chats, MAAP sessions and file transfers. Each callback
 * looks up an existing session in the slot's ISessionHelper, by conversation id or, for file
 * transfers, by transfer id. It then either resumes that session with the new network session id
 * or builds a new one through the factory methods at the end, and registers the result with the
 * helper. IM-style callbacks also answer the invite and record the remote MSRP info. File-transfer
 * callbacks run under a lock on the parent's file-transfer map, store a FileTransferImpl wrapper
 * in it, and then accept, reject or defer the transfer.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.filetransfer.CauseCode;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.FileInfoIOHelper;
import com.bravelin.rcsservice.gsma.chat.ChatIntent;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferImpl;
import com.bravelin.rcsservice.interfaces.chat.participant.IContactManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.INewSessionNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

// internal session creator
class SessionControlManagerNewSessionNetworkListener implements
        INewSessionNetworkListener {
    private static final String TAG = "[SESS]";

    /**
     * Slot index passed to every getInstance call, so all helpers, configuration and contact
     * lookups are per-slot; the fields are set only by the constructor here.
     */
    int mSlotId;
    Context mContext;
    /**
     * Parent manager whose file-transfer map is both the lock object and the store for
     * FileTransferImpl wrappers; it also creates the 1-to-1 chat needed before an incoming file
     * transfer.
     */
    private final ISessionControlManager mParent;

    public SessionControlManagerNewSessionNetworkListener(
            Context context, int slotId, ISessionControlManager parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onIncomingSinglePager(int sessId, String conversationId,
            SessionDataBuilder data) {
        // Single-session lookup is by conversation id. A missing session is built with this
        // network session id; an existing one is resumed with it. Unlike the IM callbacks, no
        // invite response is sent and no MSRP info is set here.
        SLogger.dbg(TAG, mSlotId, "onIncomingSinglePager, sessionId: " + sessId
                + ", conversationId: " + conversationId, LoggerTopic.MODULE);
        ISessionHelper helper = ISessionHelper.getInstance(mContext,
                mSlotId);
        ISingleSession session = helper.getRcsSingleSession(conversationId);
        if (session == null) {
            SLogger.dbg(TAG, mSlotId, "SingleSession did not exist, creating a new SingleSession",
                    LoggerTopic.MODULE);
            session = createNewSingleSession(mContext, mSlotId, sessId, data);
        } else {
            SLogger.dbg(TAG, mSlotId, "SingleSession did exist, resuming previous session.",
                    LoggerTopic.MODULE);
            // Repeats the lookup with the same key, so session ends up as the instance found
            // above.
            session = helper.getRcsSingleSession(conversationId);
            if (session != null) {
                session.resumeConnectionModule(sessId);
            }
        }
        // Reached on both branches, so new and resumed sessions alike are registered again with
        // the helper.
        helper.addRcsSession(session);
    }

    @Override
    public void onIncomingOneToNPager(int sessId, String conversationId,
            SessionDataBuilder data) {
        SLogger.dbg(TAG, mSlotId, "onIncomingOneToNPager, sessionId: " + sessId
                + ", conversationId: " + conversationId, LoggerTopic.MODULE);
        // Uses the three-argument group factory. Nothing is resumed here, so an existing session
        // is left untouched.
        ISessionHelper helper = ISessionHelper.getInstance(mContext, mSlotId);
        // Nothing is added when a single or group session already exists for this conversation
        // id. The group session is built without the session id.
        if (helper.getRcsSingleSession(conversationId) == null && helper.getRcsGroupSession(conversationId) == null) {
            helper.addRcsSession(createNewGroupSession(mContext, mSlotId, data));
        }
    }

    // This function is used when current session is standalone message then need to create single session
    @Override
    public void onIncomingStandaloneLarger(int sessId, SessionDataBuilder data, MsrpInfo msrpInfo,
                                           String conversationId) {
        // Follows the same find-or-create flow as the single pager. The session is then told to
        // answer the IM invite and is given the remote MSRP info before it is registered. No
        // bit-mask update, idle timer or display-name update happens on this path.
        SLogger.dbg(TAG, mSlotId, "onIncomingStandaloneLarger, sessionId: " + sessId
                + ", conversationId: " + conversationId
                , LoggerTopic.MODULE);

        ISessionHelper helper = ISessionHelper
                .getInstance(mContext, mSlotId);
        ISingleSession session = helper.getRcsSingleSession(conversationId);
        if (session == null) {
            SLogger.dbg(TAG, mSlotId,
                    "SingleSession did not exist, creating a new IM mode SingleSession",
                    LoggerTopic.MODULE);
            session = createNewSingleSession(mContext, mSlotId, sessId, data);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "SingleSession existed, resuming previous session.", LoggerTopic.MODULE);
            session = helper.getRcsSingleSession(conversationId);

            if (session != null) {
                session.resumeConnectionModule(sessId);
            }
        }
        // A null session only produces a warning. Nothing is answered or registered in that case.
        if (session != null) {
            session.sendNewImSessionResponse();
            session.setRemoteMsrpInfo(msrpInfo);
            helper.addRcsSession(session);
        } else {
            SLogger.warn(TAG, mSlotId, "SingleSession is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public void onIncomingImSingleSession(int sessId, String conversationId,
            SessionDataBuilder data, MsrpInfo msrpInfo) {
        // Order after lookup is fixed: resume, then response, then MSRP info, then idle timer,
        // then registration, and finally the display-name update from the remote's participant
        // data.
        SLogger.dbg(TAG, mSlotId, "onIncomingImSingleSession, sessionId: " + sessId
                + ", conversationId: " + conversationId, LoggerTopic.MODULE);
        ISessionHelper helper = ISessionHelper
                .getInstance(mContext, mSlotId);
        ISingleSession session = helper.getRcsSingleSession(conversationId);
        if (session == null) {
            SLogger.dbg(TAG, mSlotId,
                    "SingleSession did not exist, creating a new IM mode SingleSession",
                    LoggerTopic.MODULE);
            session = createNewSingleSession(mContext, mSlotId, sessId, data);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "SingleSession existed, resuming previous session.", LoggerTopic.MODULE);
            session = helper.getRcsSingleSession(conversationId);

            if (session != null) {
                session.resumeConnectionModule(sessId);
                // The bit mask from the new invite is applied only when resuming. A newly built
                // session receives data only through its constructor.
                session.setBitMask(data.mBitMask);
            }
        }
        if (session != null) {
            session.sendNewImSessionResponse();
            session.setRemoteMsrpInfo(msrpInfo);
            session.initSessionIdleTimer();
            helper.addRcsSession(session);
            // Update the display name with what the remote has provided.
            session.updateDisplayName(data.mParticipantList
                    .getSingleContactId(), data.mDisplayName);
        } else {
            SLogger.warn(TAG, mSlotId, "SingleSession is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public void onIncomingImGroupSession(int sessId, String conversationId,
            SessionDataBuilder data, MsrpInfo msrpInfo) {
        // Group sessions are looked up in the helper's group store by conversation id and resumed
        // through resumeGroupSession rather than resumeConnectionModule.
        SLogger.dbg(TAG, mSlotId, "onIncomingImGroupSession, sessionId: " + sessId
                + ", conversationId: " + conversationId, LoggerTopic.MODULE);

        ISessionHelper helper = ISessionHelper
                .getInstance(mContext, mSlotId);
        IGroupSession session = helper.getRcsGroupSession(conversationId);
        if (session == null) {
            SLogger.dbg(TAG, mSlotId,
                    "GroupSession did not exist, creating a new IM mode GroupSession",
                    LoggerTopic.MODULE);
            session = createNewGroupSession(mContext, mSlotId, sessId, data);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "GroupSession existed, resuming previous session.", LoggerTopic.MODULE);
            session = helper.getRcsGroupSession(conversationId);

            if (session != null) {
                session.resumeGroupSession(sessId);
                session.setBitMask(data.mBitMask);
            }
        }
        if (session != null) {
            session.sendNewImSessionResponse();
            session.setRemoteMsrpInfo(msrpInfo);
            session.initSessionIdleTimer();

            // The participant list is turned into text by participantNumEncoder and shown in the
            // chat as a "GroupChat is initiated with" system line.
            String number = data.mParticipantList.participantNumEncoder();
            session.displayMessage("GroupChat is initiated with " + number);

            helper.addRcsSession(session);
            // The new-group-chat broadcast goes out for both new and resumed group sessions, after
            // registration, carrying the conversation id.
            ChatIntent.sendNewGroupChatBroadCast(mContext, mSlotId, conversationId);
        } else {
            SLogger.warn(TAG, mSlotId, "GroupSession is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public void onIncomingMaapSession(int sessId, String conversationId,
            SessionDataBuilder data, MsrpInfo msrpInfo) {
        // MAAP sessions share the single-session store, so the lookup and resume use
        // getRcsSingleSession. No idle timer is started, unlike the IM single-session path.
        SLogger.dbg(TAG, mSlotId, "onIncomingMaapSession, sessionId: " + sessId
                + ", conversationId: " + conversationId, LoggerTopic.MODULE);
        ISessionHelper helper = ISessionHelper
                .getInstance(mContext, mSlotId);
        ISingleSession session = helper.getRcsSingleSession(conversationId);
        if (session == null) {
            SLogger.dbg(TAG, mSlotId,
                    "MaapSession did not exist, creating a new IM mode MaapSession",
                    LoggerTopic.MODULE);
            try {
                // The MAAP constructor can throw RcsProfileIllegalStateException. The catch turns
                // that into a null session, so the call ends at the warning below with no response
                // sent and nothing registered.
                session = createNewMaapSession(mContext, mSlotId, sessId, data);
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId,
                        "RcsProfile is not ready", LoggerTopic.MODULE);
                session = null;
            }
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "MaapSession existed, resuming previous session.", LoggerTopic.MODULE);
            session = helper.getRcsSingleSession(conversationId);

            if (session != null) {
                session.resumeConnectionModule(sessId);
                session.setBitMask(data.mBitMask);
            }
        }
        if (session != null) {
            session.sendNewImSessionResponse();
            session.setRemoteMsrpInfo(msrpInfo);
            helper.addRcsSession(session);
            // Update the display name with what the remote has provided.
            session.updateDisplayName(data.mParticipantList
                    .getSingleContactId(), data.mDisplayName);
        } else {
            SLogger.warn(TAG, mSlotId, "MaapSession is null", LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public void onIncomingFileTransferLarge(int sessId, String conversationId,
            SessionDataBuilder data, MsrpInfo msrpInfo, FileInfo fileInfo,
            String imdnMessageId, byte imdnBitMask) {
        // The whole lookup, creation and map insertion run while holding the parent's
        // file-transfer map, so two transfer callbacks on the same parent cannot interleave these
        // steps.
        synchronized (mParent.getFileTransferList()) {
            SLogger.dbg(TAG, mSlotId,
                    "onIncomingFileTransferLarge, sessionId: " + sessId
                            + ", conversationId: " + conversationId, LoggerTopic.MODULE);

            IFtSession session = null;

            ISessionHelper helper = ISessionHelper.getInstance(mContext, mSlotId);
            // Transfers are keyed by the transfer id in the file info, not by conversation id, so
            // one conversation can hold several transfers.
            session = helper.getRcsFtSession(fileInfo.getTransferId());

            if (session == null) {
                // If no 1on1 chat exists for this conversation, create one
                if (helper.getRcsSingleSession(conversationId) == null) {
                    // When a new transfer arrives for a conversation with no 1-to-1 chat, the chat
                    // is created first from the same data, before the FtSession is built.
                    mParent.createSingleSession(data);
                }
                SLogger.dbg(TAG, mSlotId, "FtSession did not exist, creating a new FtSession",
                        LoggerTopic.MODULE);
                session = createNewFtSession(mContext, mSlotId, sessId, data, conversationId, fileInfo,
                        imdnMessageId, imdnBitMask);
            } else {
                SLogger.dbg(TAG, mSlotId, "FtSession existed, resuming previous session.",
                        LoggerTopic.MODULE);
                session = helper.getRcsFtSession(fileInfo.getTransferId());

                if (session != null) {
                    session.resumeConnectionModule(sessId);
                }
            }

            if (session != null) {
                session.setRemoteMsrpInfo(msrpInfo);
                // The wrapper is stored before the accept or reject decision, so rejected
                // transfers also appear in the map. A later put with the same transfer id replaces
                // the earlier wrapper.
                FileTransferImpl fileTransfer = new FileTransferImpl(mSlotId, session);
                mParent.getFileTransferList().put(session.getTransferId(), fileTransfer);

                IFileTransferConfiguration ftConfig =
                        IFileTransferConfiguration.getInstance(mContext, mSlotId);

                // Checks run in order: blacklist, then free disk space, else accept. Example: a
                // blacklisted file on a full disk fails with REJECTED_MEDIA_FAILED and the
                // abandoned cause, and the disk check is never reached.
                if (ftConfig.isFileTypeBlackListed(fileInfo)) {
                    SLogger.dbg(TAG, mSlotId, "File is Blacklisted"
                            + ", FileName: " + session.getFileName()
                            + ", FileType: " + session.getMimeType(),
                            LoggerTopic.MODULE);
                    session.setFtState(FileState.FAILED, ReasonCode.REJECTED_MEDIA_FAILED);
                    // Only the user-visible message depends on a context. The state change and the
                    // response are sent regardless.
                    if (mContext != null) {
                        String msg = mContext.getString(R.string.ft_not_supported_filetypes, fileInfo.getFileName());
                        session.displayMessage(msg);
                    }
                    session.sendNewFtSessionResponse(CauseCode.RCSSH_FTC_STAT_SESSION_ABANDONED
                            .getInt());
                } else if (!FileInfoIOHelper.isEnoughFreeDiskSpace(fileInfo)) {
                    session.setFtState(FileState.FAILED, ReasonCode.REJECTED_LOW_SPACE);
                    // On low space the download intent is sent before the remote-rejected
                    // response, with the state already set to FAILED with REJECTED_LOW_SPACE.
                    session.sendDlFileIntent();
                    session.sendNewFtSessionResponse(
                            CauseCode.RCSSH_FTC_STAT_SESSION_REMOTE_REJECTED.getInt());
                } else {
                    // This large-transfer path accepts at once. It has no block-list check and no
                    // auto-download size check, unlike onIncomingFileTransfer.
                    session.setFtState(FileState.STARTED, ReasonCode.UNSPECIFIED);
                    session.sendNewFtSessionResponse(
                            CauseCode.RCSSH_FTC_STAT_SESSION_CONNECTED.getInt());
                }
            } else {
                SLogger.warn(TAG, mSlotId, "FtSession is null", LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }

    @Override
    public void onIncomingFileTransfer(int sessId, String conversationId,
            SessionDataBuilder data, MsrpInfo msrpInfo, FileInfo fileInfo,
            String imdnMessageId, byte imdnBitMask) {
        // Same locking, lookup and creation flow as onIncomingFileTransferLarge. Only the final
        // accept branch differs.
        synchronized (mParent.getFileTransferList()) {
            SLogger.dbg(TAG, mSlotId, "onIncomingFileTransfer, sessionId: " + sessId
                    + ", conversationId: " + conversationId, LoggerTopic.MODULE);

            IFtSession session = null;

            // The configuration is fetched up front because both the blacklist test and the
            // auto-download size test below use it.
            IFileTransferConfiguration ftConfig =
                    IFileTransferConfiguration.getInstance(mContext, mSlotId);

            ISessionHelper helper =
                    ISessionHelper.getInstance(mContext, mSlotId);
            session = helper.getRcsFtSession(fileInfo.getTransferId());

            if (session == null) {
                // If no 1on1 chat exists for this conversation, create one
                if (helper.getRcsSingleSession(conversationId) == null) {
                    mParent.createSingleSession(data);
                }
                SLogger.dbg(TAG, mSlotId, "FtSession did not exist, creating a new FtSession",
                        LoggerTopic.MODULE);
                session = createNewFtSession(mContext, mSlotId, sessId, data, conversationId, fileInfo,
                        imdnMessageId, imdnBitMask);
            } else {
                SLogger.dbg(TAG, mSlotId, "FtSession existed, resuming previous session.",
                        LoggerTopic.MODULE);
                session = helper.getRcsFtSession(fileInfo.getTransferId());

                if (session != null) {
                    session.resumeConnectionModule(sessId);
                }
            }

            if (session != null) {
                session.setRemoteMsrpInfo(msrpInfo);
                FileTransferImpl fileTransfer = new FileTransferImpl(mSlotId, session);
                mParent.getFileTransferList().put(session.getTransferId(), fileTransfer);

                if (ftConfig.isFileTypeBlackListed(fileInfo)) {
                    SLogger.dbg(TAG, mSlotId, "File is Blacklisted"
                        + ", FileName: " + session.getFileName()
                        + ", FileType: " + session.getMimeType(),
                        LoggerTopic.MODULE);
                    session.setFtState(FileState.FAILED, ReasonCode.REJECTED_MEDIA_FAILED);
                    if (mContext != null) {
                        String msg = mContext.getString(R.string.ft_not_supported_filetypes, fileInfo.getFileName());
                        session.displayMessage(msg);
                    }
                    session.sendNewFtSessionResponse(CauseCode.RCSSH_FTC_STAT_SESSION_ABANDONED
                            .getInt());
                } else if (!FileInfoIOHelper.isEnoughFreeDiskSpace(fileInfo)) {
                    session.setFtState(FileState.FAILED, ReasonCode.REJECTED_LOW_SPACE);
                    session.sendDlFileIntent();
                    session.sendNewFtSessionResponse(
                            CauseCode.RCSSH_FTC_STAT_SESSION_REMOTE_REJECTED.getInt());
                } else {
                    // The sender's number is derived from the CPIM From URI carried in the MSRP
                    // info.
                    String otherPartyNumber = new PhoneNumberUtil(mContext, mSlotId,
                            msrpInfo.getCpimFromUri()).convertUriToNumber();
                    // Do not do auto download if contact is in block list
                    if (IContactManager.getInstance(mContext, mSlotId)
                            .isNumberBlocked(otherPartyNumber)) {
                        SLogger.dbg(TAG, mSlotId, "Phone number: " + otherPartyNumber
                                + " is blocked. Sending pop up for " + session.getTransferId(),
                                LoggerTopic.MODULE);
                        session.setFtState(FileState.INVITED, ReasonCode.UNSPECIFIED);
                        session.sendDlFileIntent();
                    } else if (ftConfig.isAllowedToTriggerAutoDownload(fileInfo.getActualFileSize())) {
                        session.setFtState(FileState.STARTED, ReasonCode.UNSPECIFIED);
                        session.sendNewFtSessionResponse(
                                CauseCode.RCSSH_FTC_STAT_SESSION_CONNECTED.getInt());
                    } else {
                        SLogger.dbg(TAG, mSlotId, "Sending pop up for "
                                + session.getTransferId(), LoggerTopic.MODULE);
                        // Otherwise the transfer waits in INVITED state, and the download intent
                        // is sent instead of any network response, the same outcome as for a
                        // blocked sender.
                        session.setFtState(FileState.INVITED, ReasonCode.UNSPECIFIED);
                        session.sendDlFileIntent();
                    }
                }
            } else {
                SLogger.warn(TAG, mSlotId, "FtSession is null", LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }

    /**
     * The factory methods are public and non-final instance methods, so a subclass can change what
     * each callback builds without touching the callback logic.
     */
    public SingleSession createNewSingleSession(Context context, int slotId, int sessId, SessionDataBuilder data) {
        return new SingleSession(context, slotId, sessId, data);
    }

    /**
     * This variant takes no network session id and is used only by onIncomingOneToNPager.
     */
    public GroupSession createNewGroupSession(Context context, int slotId, SessionDataBuilder data) {
        return new GroupSession(context, slotId, data);
    }

    public GroupSession createNewGroupSession(Context context, int slotId, int sessId, SessionDataBuilder data) {
        return new GroupSession(context, slotId, sessId, data);
    }

    /**
     * RcsProfileIllegalStateException propagates to onIncomingMaapSession, which catches it.
     */
    public MaapSession createNewMaapSession(Context context, int slotId, int sessId, SessionDataBuilder data) throws RcsProfileIllegalStateException {
        return new MaapSession(context, slotId, sessId, data);
    }

    /**
     * The IMDN message id and IMDN info bit mask of the callbacks are passed through as they are.
     */
    public FtSession createNewFtSession(Context context, int slotId, int sessId,
                                        SessionDataBuilder data, String conversationId, FileInfo fileInfo,
                                        String imdnMessageId, byte imdnBitMask) {
        // Lookups use fileInfo.getTransferId(), while the parent map is filled with
        // session.getTransferId(), so the two ids must agree for a resumed transfer to be found
        // again.
        return new FtSession(context, slotId, sessId, data, conversationId, fileInfo, imdnMessageId, imdnBitMask);
    }
}
