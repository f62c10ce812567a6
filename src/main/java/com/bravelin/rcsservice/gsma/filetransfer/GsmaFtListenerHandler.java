/*
 * Fans out file-transfer events to remote listeners, keeping one handler per SIM slot. Each slot's
 * handler is created on first request and cached in a shared SparseArray, so every caller with the
 * same slot id gets the same listeners. Clients register one-to-one and group listeners into two
 * separate RemoteCallbackLists. Each event method logs the event, locks the matching list, and
 * calls every registered listener between beginBroadcast and finishBroadcast. A failure in one
 * listener is logged and does not stop delivery to the rest.
 */
package com.bravelin.rcsservice.gsma.filetransfer;

import android.os.RemoteCallbackList;
import android.util.SparseArray;

import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.filetransfer.IGroupFileTransferListener;
import com.garvivan.services.rcs.filetransfer.IOneToOneFileTransferListener;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class GsmaFtListenerHandler {
    private static final String TAG = "[GSMA][FT##]";

    /**
     * Maps slot id to its handler; entries are only added, never removed, so a handler lives as
     * long as the process. Read it through getInstance, which casts each value back to
     * GsmaFtListenerHandler.
     */
    public static final SparseArray sMe = new SparseArray();

    /**
     * RemoteCallbackList drops a listener on its own when the listener's process dies, so only
     * clients that are still live stay registered. Group listeners are kept in the second list, so
     * each event reaches only one kind of listener.
     */
    private final RemoteCallbackList<IOneToOneFileTransferListener> oneToOneFtListener = new RemoteCallbackList<>();

    private final RemoteCallbackList<IGroupFileTransferListener> groupFtListener = new RemoteCallbackList<>();

    private final int mSlotId;

    private GsmaFtListenerHandler(int slotId) {
        this.mSlotId = slotId;
        SLogger.dbg(TAG, Integer.valueOf(slotId), "Constructor");
    }

    /**
     * Static synchronized, so two threads asking for a new slot at once cannot build two handlers
     * and lose one. For example, getInstance(0) followed by getInstance(1) leaves two entries, and
     * a later getInstance(0) returns the first object again.
     */
    public static synchronized GsmaFtListenerHandler getInstance(int slotId) {
        // indexOfKey is negative only when the slot has no entry yet, so the constructor runs once
        // per slot id.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new GsmaFtListenerHandler(slotId));
        }
        return (GsmaFtListenerHandler) sMe.get(slotId);
    }

    /**
     * A null listener is logged and ignored rather than passed to register. Locking on the list
     * makes registration wait while a broadcast on that list is running.
     */
    public void addEventListener(IOneToOneFileTransferListener listener) {
        if (listener == null) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "listener is null");
            return;
        }
        synchronized (this.oneToOneFtListener) {
            this.oneToOneFtListener.register(listener);
        }
    }

    public void addEventListener(IGroupFileTransferListener listener) {
        if (listener == null) {
            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "listener is null");
            return;
        }
        synchronized (this.groupFtListener) {
            this.groupFtListener.register(listener);
        }
    }

    /**
     * Unlike addEventListener, there is no null check here, and the call goes straight to
     * unregister. Removing a listener that was never added changes nothing in the list.
     */
    public void removeEventListener(IOneToOneFileTransferListener listener) {
        synchronized (this.oneToOneFtListener) {
            this.oneToOneFtListener.unregister(listener);
        }
    }

    public void removeEventListener(IGroupFileTransferListener listener) {
        synchronized (this.groupFtListener) {
            this.groupFtListener.unregister(listener);
        }
    }

    /**
     * Delivers a group transfer state change, with the FileState turned into its int code for the
     * remote interface. fileState must be non-null, because the log line already calls getInt on
     * it.
     */
    public void onGroupFtStateChanged(String chatId, String transferId, FileState fileState, int reasonCode) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onGroupFtStateChanged, chatId: " + chatId + ", transferId: " + transferId + ", fileState: " + fileState.getInt() + ", reasonCode: " + reasonCode);
        synchronized (this.groupFtListener) {
            // beginBroadcast returns the number of listeners captured for this pass, and
            // RemoteCallbackList allows only one broadcast at a time. Holding the list's lock
            // keeps two event threads from overlapping here. With no listeners, N is 0, the loop
            // is skipped, and finishBroadcast still runs.
            int N = this.groupFtListener.beginBroadcast();
            // The int code is computed once, outside the loop, and every listener receives the
            // same value.
            int fileState_int = fileState.getInt();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.groupFtListener.getBroadcastItem(j).onStateChanged(chatId, transferId, fileState_int, reasonCode);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener", e);
                        }
                    }
            // finishBroadcast must follow every beginBroadcast, or the next broadcast on this list
            // is refused. The per-listener catch means no listener exception can skip this step.
            this.groupFtListener.finishBroadcast();
        }
    }

    /**
     * Passes transfer progress to group listeners unchanged. currentSize and totalSize are not
     * checked against each other or scaled.
     */
    public void onGroupProgressUpdate(String chatId, String transferId, long currentSize, long totalSize) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onGroupProgressUpdate, chatId: " + chatId + ", transferId: " + transferId + ", currentSize: " + currentSize + ", totalSize: " + totalSize);
        synchronized (this.groupFtListener) {
            int N = this.groupFtListener.beginBroadcast();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.groupFtListener.getBroadcastItem(j).onProgressUpdate(chatId, transferId, currentSize, totalSize);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener", e);
                        }
                    }
            this.groupFtListener.finishBroadcast();
        }
    }

    /**
     * Reports per-recipient delivery status within a group transfer. Both enum arguments and
     * contactId must be non-null, since the log line and the broadcast call read them.
     */
    public void onDeliveryInfoChanged(String chatId, String transferId, ContactId contactId, FileTransfer.GroupDeliveryStatus groupDeliveryStatus, FileTransfer.GroupDeliveryReasonCode groupDeliveryReasonCode) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onDeliveryInfoChanged, chatId: " + chatId + ", transferId: " + transferId + ", contactId: " + contactId.toString() + ", reasonCode: " + groupDeliveryReasonCode.getInt());
        synchronized (this.groupFtListener) {
            int N = this.groupFtListener.beginBroadcast();
            for (int j = 0; j < N; j++) {
                try {
                    // Status and reason are converted on each pass through the loop, so each
                    // listener receives the same int codes.
                    this.groupFtListener.getBroadcastItem(j).onDeliveryInfoChanged(chatId, transferId, contactId, groupDeliveryStatus.getInt(), groupDeliveryReasonCode.getInt());
                } catch (Exception e) {
                    SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener", e);
                }
            }
            this.groupFtListener.finishBroadcast();
        }
    }

    /**
     * One-to-one version of the state change, sent only to the one-to-one list. contact must be
     * non-null because the log line calls toString on it before any listener is reached.
     */
    public void onOneToOneFtStateChanged(ContactId contact, String transferId, FileState fileState, int reasonCode) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onOneToOneFtStateChanged, contactId: " + contact.toString() + ", transferId: " + transferId + ", state: " + fileState.getInt() + ", reasonCode: " + reasonCode);
        synchronized (this.oneToOneFtListener) {
            int fileState_int = fileState.getInt();
            int N = this.oneToOneFtListener.beginBroadcast();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.oneToOneFtListener.getBroadcastItem(j).onStateChanged(contact, transferId, fileState_int,
                                    reasonCode);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener", e);
                        }
                    }
            this.oneToOneFtListener.finishBroadcast();
        }
    }

    /**
     * Relays one-to-one progress with the same single-broadcast locking used for group progress.
     */
    public void onOneToOneFtProgressUpdate(ContactId contact, String transferId, long currentSize, long totalSize) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onOneToOneFtProgressUpdate, contactId: " + contact.toString() + ", transferId: " + transferId + ", currentSize: " + currentSize + ", totalSize: " + totalSize);
        synchronized (this.oneToOneFtListener) {
            int N = this.oneToOneFtListener.beginBroadcast();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.oneToOneFtListener.getBroadcastItem(j).onProgressUpdate(contact, transferId, currentSize, totalSize);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener", e);
                        }
                    }
            this.oneToOneFtListener.finishBroadcast();
        }

    }

    /**
     * Tells one-to-one listeners which transfers with a contact were deleted. The same List
     * instance is handed to each listener call in turn.
     */
    public void onDeleted(ContactId contact, List<String> fileTransferIds) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onDeleted, contactId: " + contact.toString());
        synchronized (this.oneToOneFtListener) {
            int N = this.oneToOneFtListener.beginBroadcast();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.oneToOneFtListener.getBroadcastItem(j).onDeleted(contact, fileTransferIds);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener", e);
                        }
                    }
            this.oneToOneFtListener.finishBroadcast();
        }
    }

    /**
     * Extended variant of the group state change that carries an extended reason code in place of
     * the standard one. Listeners receive it through onStateChangedExt rather than onStateChanged.
     */
    public void onGroupFtStateChangedExt(String chatId, String transferId, FileState fileState, int extReasonCode) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onGroupFtStateChangedExt, ChatId: " + chatId + ", transferId: " + transferId + ", fileState: " + fileState.getInt() + ", extReasonCode: " + extReasonCode);
        synchronized (this.groupFtListener) {
            int N = this.groupFtListener.beginBroadcast();
            int fileState_int = fileState.getInt();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.groupFtListener.getBroadcastItem(j).onStateChangedExt(chatId, transferId, fileState_int, extReasonCode);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener");
                        }
                    }
            this.groupFtListener.finishBroadcast();
        }

    }

    /**
     * Extended one-to-one state change. Like the other one-to-one methods, it locks
     * oneToOneFtListener, so it never runs at the same time as another broadcast on that list.
     */
    public void onOneToOneFtStateChangedExt(ContactId contact, String transferId, FileState fileState, int extReasonCode) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "onOneToOneFtStateChangedExt, contact: " + contact.toString() + ", transferId: " + transferId + ", fileState: " + fileState.getInt() + ", extReasonCode: " + extReasonCode);
        synchronized (this.oneToOneFtListener) {
            int fileState_int = fileState.getInt();
            int N = this.oneToOneFtListener.beginBroadcast();
                    for (int j = 0; j < N; j++) {
                        try {
                            this.oneToOneFtListener.getBroadcastItem(j).onStateChangedExt(contact, transferId, fileState_int, extReasonCode);
                        } catch (Exception e) {
                            SLogger.err(TAG, Integer.valueOf(this.mSlotId), "Can't notify listener");
                        }
                    }
            this.oneToOneFtListener.finishBroadcast();
        }
    }
}
