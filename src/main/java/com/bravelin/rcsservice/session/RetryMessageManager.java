package com.bravelin.rcsservice.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.ISessionControlManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-slot store of failed chat sessions and file transfers that requestSendRetryMessage resends.
 */
public class RetryMessageManager {
    private static final String TAG = "[SESS][RETR]";

    private final Context mContext;
    private final int mSlotId;

    public static final SparseArray sMe = new SparseArray();

    /**
     * Keyed by conversation id.
     */
    private final HashMap<String, RetryChatSession403Response> mChatSessionMap = new HashMap<>();
    /**
     * Keyed by transfer id.
     */
    private final HashMap<String, FtSession> mFileTransferMap = new HashMap<>();
    /**
     * Group conversation id to the transfers waiting for that group session to resume. They are
     * resent by requestSendPendingGroupFt.
     */
    private final HashMap<String, HashSet<FtSession>> mCachedGroupFtSet = new HashMap<>();

    public RetryMessageManager(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    public static synchronized RetryMessageManager getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RetryMessageManager(context, slotId));
        }
        return (RetryMessageManager) sMe.get(slotId);
    }

    /**
     * Add FtSession entity when retry for resend should be done for the one from FT message queue
     *
     * @param transferId id of the FT
     * @param ftSession  FtSession which was failed to send and should be retried in resend queue
     * @see #mFileTransferMap
     */
    public void addFtMessageToRetryQueue(String transferId, FtSession ftSession) {
        SLogger.dbg(TAG, mSlotId,
                "addFtMessageToRetryQueue, transferId: " + transferId + ", ftSession: "
                        + ftSession.getConversationId(), LoggerTopic.MODULE);
        if (mFileTransferMap.containsKey(transferId)) {
            SLogger.dbg(TAG, mSlotId,
                    "Already contained element. Failed to add FT message to queue");
            return;
        }
        mFileTransferMap.put(transferId, ftSession);
    }

    /**
     * Remove entirely FtSession entity which was successfully retried to remove from retry queue
     *
     * @see #mFileTransferMap
     */
    public void removeFtMessageFromRetryQueue(String transferId) {
        SLogger.dbg(TAG, mSlotId, "removeFtMessageFromRetryQueue, transferId: " + transferId,
                LoggerTopic.MODULE);
        if (!mFileTransferMap.containsKey(transferId)) {
            SLogger.dbg(TAG, mSlotId, "No FT message. Failed to remove FT message from queue",
                    LoggerTopic.MODULE);
            return;
        }
        mFileTransferMap.remove(transferId);
    }

    /**
     * Add chatSession when retry for resend should be done for the one from chat message queue
     *
     * @param conversationId id of the conversation
     * @param chatSession    from which was failed to send and should be retried in resend queue
     * @see #mChatSessionMap
     */
    public boolean addChatSessionToRetryQueue(String conversationId,
            ISingleSession chatSession) {
        SLogger.dbg(TAG, mSlotId,
                "addChatSessionToRetryQueue, conversationId: " + conversationId + ", chatSession: "
                        + chatSession.getConversationId());
        // A repeated add keeps the first stored session and ignores the one passed in. It only
        // bumps the retry count. When increaseRetryCount returns false, the entry is cleared and
        // dropped and false is returned so the caller stops retrying. A new entry always returns
        // true.
        if (mChatSessionMap.containsKey(conversationId)) {
            SLogger.dbg(TAG, mSlotId, "Already added, retry and increase retry count",
                    LoggerTopic.MODULE);
            RetryChatSession403Response retryChatSession403Response = mChatSessionMap.get(
                    conversationId);
            if (retryChatSession403Response != null && !retryChatSession403Response.increaseRetryCount()) {
                retryChatSession403Response.clearRetrySession();
                mChatSessionMap.remove(conversationId);
                return false;
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "Newly added RetryChatSession403Response");
            RetryChatSession403Response retryChatSession403Response = new RetryChatSession403Response();
            retryChatSession403Response.setRetrySession(chatSession);
            mChatSessionMap.put(conversationId, retryChatSession403Response);
        }
        return true;
    }

    /**
     * Remove chatSession ID which was successfully retried to remove from retry queue
     *
     * @see #mChatSessionMap
     */
    public void removeChatSessionFromRetryQueue(String conversationId) {
        SLogger.dbg(TAG, mSlotId,
                "removeChatMessageFromRetryQueue, conversationId: " + conversationId,
                LoggerTopic.MODULE);
        // Removing an unknown conversation id does nothing.
        mChatSessionMap.remove(conversationId);
    }

    /**
     * Retry resending entities which are cached from both FT and chat message retry queue. - FT
     * message related queue uses {@link #mFileTransferMap}. - chat message related queue uses
     * {@link #mChatSessionMap}. - It also resends queued messages of active group chat sessions.
     */
    public void requestSendRetryMessage() {
        SLogger.dbg(TAG, mSlotId, "requestSendRetryMessage", LoggerTopic.MODULE);
        ISessionControlManager sessionControlManager = ISessionControlManager.getInstance(mContext,
                mSlotId);

        // Single chat retry
        for (String conversationId : mChatSessionMap.keySet()) {
            RetryChatSession403Response retryChatSession403Response = mChatSessionMap.get(
                    conversationId);
            if (retryChatSession403Response != null && retryChatSession403Response.getRetrySession() != null) {
                retryChatSession403Response.getRetrySession().sendRetryMessage();
            }
        }

        // Group chat retry
        for (Map.Entry<String, List<String>> entry : ChatMessageTable.getInstance(mContext,
                mSlotId).getQueuedMessages().entrySet()) {
            String chatId = entry.getKey();
            IGroupSession groupSession = ISessionHelper.getInstance(mContext, mSlotId).getRcsGroupSession(
                    chatId);
            if (groupSession == null) {
                SLogger.dbg(TAG, mSlotId, "GroupSession not found with conversationId: " + chatId,
                        LoggerTopic.ABNORMAL_EVENT);
                continue;
            }
            if (!groupSession.isActiveSession()) {
                SLogger.dbg(TAG, mSlotId, "GroupSession not active with conversationId: " + chatId,
                        LoggerTopic.ABNORMAL_EVENT);
                continue;
            }
            // The messages are added first so that the resend below includes them.
            groupSession.addMessagesToQueue((List) entry.getValue());
            groupSession.resendQueuedMessages();
        }

        // Single FT retry & Group Chat FT retry
        for (String transferId : mFileTransferMap.keySet()) {
            FtSession ftSession = mFileTransferMap.get(transferId);
            String conversationId = ftSession.getConversationId();
            // A group transfer is not resent here. The group session is put in retry mode and
            // resumed, and the transfer is cached so requestSendPendingGroupFt can resend it once
            // the group is back.
            if (ftSession.isGroupTransfer()) {
                SLogger.dbg(TAG, mSlotId,
                        "Get GroupSession(conversationId: " + ftSession.getConversationId() + ")");
                IGroupSession groupSession = sessionControlManager.getGroupSession(conversationId);
                groupSession.setRetryMode(true);
                groupSession.resumeGroupSession(
                        ISessionIdManager.getInstance(mSlotId).getSessionId());
                SLogger.dbg(TAG, mSlotId, "Add FtSession to mCachedGroupFtSet");
                if (mCachedGroupFtSet.containsKey(conversationId)) {
                    mCachedGroupFtSet.get(conversationId).add(ftSession);
                } else {
                    // A set per conversation, so the same FtSession object cached again by a later
                    // call is held only once.
                    HashSet<FtSession> ftSessionSet = new HashSet<>();
                    ftSessionSet.add(ftSession);
                    mCachedGroupFtSet.put(conversationId, ftSessionSet);
                }
            } else if (ftSession.getFileState() == FileState.FAILED) {
                SLogger.dbg(TAG, mSlotId, "FileState is set as FAILED, retrying");
                ftSession.retrySendFile();
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "Retry not needed as FileState is " + ftSession.getFileState());
            }
        }
    }

    /**
     * Retry resending for FT entities which are cached for the group chat. It is invoked when
     * the group chat which holds FT should be retried, so it can retry resending FT.
     *
     * @param conversationId conversation id
     */
    public void requestSendPendingGroupFt(String conversationId) {
        SLogger.dbg(TAG, mSlotId,
                "requestSendPendingGroupFt, conversationId: " + conversationId,
                LoggerTopic.MODULE);
        // The cached set is taken out of the map when it is resent, so a later call for this
        // conversation does not resend the same transfers.
        if (mCachedGroupFtSet.containsKey(conversationId)) {
            for (FtSession ftSession : mCachedGroupFtSet.remove(conversationId)) {
                ftSession.retrySendFile();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "No matched ftSession with this conversationId",
                    LoggerTopic.ABNORMAL_EVENT);
        }
    }
}
