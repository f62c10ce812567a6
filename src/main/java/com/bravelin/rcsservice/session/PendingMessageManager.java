package com.bravelin.rcsservice.session;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * One instance per slot. The map holds a conversation's started and waiting file transfers alike,
 * keyed by transfer id, until each is removed.
 */
public class PendingMessageManager {
    private static final String TAG = "[SESS][PEND]";

    private final int mSlotId;

    /**
     * Keyed by slot id and reached through the synchronized getInstance.
     */
    public static final SparseArray sMe = new SparseArray();

    /**
     * Insertion order lets transferPendingFiles pick the oldest queued transfer of a conversation.
     */
    private final LinkedHashMap<String, FtSession> mPendingFileTransferMap = new LinkedHashMap<>();

    public PendingMessageManager(Context context, int slotId) {
        mSlotId = slotId;
    }

    /**
     * Static synchronized, so concurrent callers for one slot cannot create two instances.
     */
    public static synchronized PendingMessageManager getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new PendingMessageManager(context, slotId));
        }
        return (PendingMessageManager) sMe.get(slotId);
    }


    /**
     * Add FtSession that is in queued state to the pending queue
     *
     * @param transferId id of the FtSession
     * @param ftSession  FtSession to be queued
     */
    public void addFtMessageToPendingQueue(String transferId, FtSession ftSession) {
        SLogger.dbg(TAG, mSlotId,
                "addFtMessageToPendingQueue, transferId: " + transferId + ", ftSession: "
                        + ftSession.getConversationId(), LoggerTopic.MODULE);
        synchronized (mPendingFileTransferMap) {
            // Set file state as queued and queue FT message
            ftSession.setFtState(FileState.QUEUED, FileTransfer.ReasonCode.UNKNOWN);

            if (mPendingFileTransferMap.containsKey(transferId)) {
                SLogger.dbg(TAG, mSlotId,
                        "Failed to add FT message to queue. Object already exists.",
                        LoggerTopic.MODULE);
                return;
            }

            // Max amount of file transfers which can happen simultaneously in the same chat

            int queueSize = getQueueSize(ftSession.mConversationId);
            // The count covers every entry of the conversation, started or waiting. For example,
            // with a maximum of 2: one entry means this one starts now, and two entries means it
            // waits.
            int maxConcurrentMessagingSessions =
                    ftSession.mFtSessionTransferFileHelper.getMaxConcurrentSipSessions();

            if (queueSize < maxConcurrentMessagingSessions) {
                // If queue size is less than max messaging session -> transfer to the queue
                // and start file transfer
                mPendingFileTransferMap.put(transferId, ftSession);
                // Started while the map lock is held. Both branches store the entry, so a started
                // transfer keeps its slot until it is removed.
                ftSession.transferFileFromPendingQueue();
            } else {
                // Otherwise add FT message to the queue
                mPendingFileTransferMap.put(transferId, ftSession);
            }
        }
    }

    /**
     * Remove FtSession that is in queued state from pending queue
     *
     * @param transferId id of the FtSession
     */
    public void removeFtMessageFromPendingQueue(String transferId) {
        SLogger.dbg(TAG, mSlotId, "removeFtMessageFromPendingQueue", LoggerTopic.MODULE);

        // mPendingFileTransferMap - Map that contains the FT messages which are in the queued
        // state, keyed by transfer id
        synchronized (mPendingFileTransferMap) {
            SLogger.dbg(TAG, mSlotId, "removeFtMessageFromPendingQueue, transferId: " + transferId,
                    LoggerTopic.MODULE);
            if (!mPendingFileTransferMap.containsKey(transferId)) {
                SLogger.dbg(TAG, mSlotId,
                        "FT message not found. Failed to remove FT message from pending queue.");
                return;
            }
            // Removing an entry does not start the next transfer. transferPendingFiles must be
            // called for that.
            mPendingFileTransferMap.remove(transferId);
        }
    }

    /**
     * Send next FT message from queue from pending queue
     *
     * @param conversationId id of the conversation on which FT was inactive because it was queued
     */
    public void transferPendingFiles(String conversationId) {
        SLogger.dbg(TAG, mSlotId, "transferPendingFiles", LoggerTopic.MODULE);

        // mPendingFileTransferMap - Map that contains the FT messages which are in the queued
        // state, keyed by transfer id
        synchronized (mPendingFileTransferMap) {
            if (mPendingFileTransferMap.isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "No more pending file transfers.");
                return;
            }
            LinkedList<FtSession> ftSessions = new LinkedList<>();

            // Filter only found FT messages
            mPendingFileTransferMap.values().forEach(ft -> {
                // Only sessions still QUEUED qualify. Entries of other states stay in the map but
                // are skipped.
                if (ft.getConversationId().equals(conversationId)
                        && ft.getFtState() == FileState.QUEUED) {
                    ftSessions.add(ft);
                }
            });

            if (ftSessions.isEmpty()) {
                SLogger.dbg(TAG, mSlotId,
                        "No more pending file transfers in conversation: " + conversationId);
                return;
            }

            SLogger.dbg(TAG, mSlotId,
                    "Next file transfer: " + ftSessions.getFirst().getTransferId()
                            + " in conversation: " + conversationId
                            + " found in queue. Start transfer.");

            // Get first found FT message on specific conversation and send FT message
            ftSessions.getFirst().setFtState(FileState.INITIATING, FileTransfer.ReasonCode.UNSPECIFIED);
            ftSessions.getFirst().transferFileFromPendingQueue();
        }
    }

    /**
     * Count the file transfers in the pending queue for specific conversation
     *
     * @param conversationId id of the conversation
     */
    public int getQueueSize(String conversationId) {

        // Method returns size of PendingFileTransferQueue on specific conversation
        synchronized (mPendingFileTransferMap) {
            // Counts every entry of the conversation regardless of state. This is called from
            // inside addFtMessageToPendingQueue, which already holds the same lock. Java monitors
            // are reentrant, so this does not block.
            int queueSize = (int) mPendingFileTransferMap.values().stream()
                    .filter(ft -> ft.getConversationId().equals(conversationId)).count();
            SLogger.dbg(TAG, mSlotId,
                    "PendingFileTransferQueue size: " + queueSize + " for conversationId: "
                            + conversationId);
            return queueSize;
        }
    }
}
