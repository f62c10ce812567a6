/*
 * Relays chatbot directory, bot-info and connection events from the internal RCS layer to GSMA
 * binder listeners. Those listeners are stored as fields on the parent ChatbotServiceImpl. The
 * fields are read on each callback, so a listener set or replaced after construction is used
 * straight away. Each callback logs, checks that the parent and the matching listener exist, and
 * forwards the values. If either is missing, the event is logged as an error and dropped. A
 * RemoteException from the remote side is printed and not rethrown, so the internal caller carries
 * on.
 */
package com.bravelin.rcsservice.gsma.maap;

import android.content.Context;
import android.os.RemoteException;

import com.garvivan.services.rcs.maap.IBotDirSearchListener;
import com.garvivan.services.rcs.maap.IBotInfoListener;
import com.bravelin.rcsservice.interfaces.maap.IChatbotListener;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class ChatbotListener implements IChatbotListener {

    private final String TAG = "[GSMA][MAAP]";
    Context mContext;
    int mSlotId;
    /**
     * Source of the three listener fields read below; it may be null, and every callback guards
     * against that.
     */
    private final ChatbotServiceImpl mParent;

    public ChatbotListener(Context context, int slotId, ChatbotServiceImpl parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onBotListSuccess(int startIndex, int itemsReturned, int totalItems, String query,
            List botIdList) {
        SLogger.dbg(TAG, mSlotId,
                "onBotListSuccess, startIndex: " + startIndex + ", itemsReturned: " + itemsReturned
                        + ", totalItems: " + totalItems + ", query: " + query
                        + ", botIdList: " + botIdList);
        try {
            // Both the parent and its search listener are checked on each call because either may
            // be unset at the time the search result arrives.
            if (mParent != null && mParent.mBotDirSearchListener != null) {
                // The GSMA callback takes the query first, then startIndex, itemsReturned and
                // totalItems in the same order as here.
                mParent.mBotDirSearchListener.onBotListFetchSuccess(query, startIndex, itemsReturned,
                        totalItems, botIdList);
            } else {
                // With no listener registered, the result is discarded; nothing is queued for
                // delivery later.
                SLogger.err(TAG, mSlotId, "mParent or mBotDirSearchListener is null");
            }
        } catch (RemoteException ex) {
            // A RemoteException, such as one from a client process that has died, ends here so it
            // does not propagate back into the internal caller.
            ex.printStackTrace();
        }
    }

    @Override
    public void onBotListFetchFailure(int errorCode, String query, int startIndex) {
        // The error code is forwarded below but left out of this log line.
        SLogger.dbg(TAG, mSlotId,
                "onBotListFetchFailure, query: " + query + ", startIndex: " + startIndex);
        try {
            if (mParent != null && mParent.mBotDirSearchListener != null) {
                // The argument order differs from this callback: the GSMA listener takes query and
                // startIndex first and the error code last.
                mParent.mBotDirSearchListener.onBotListFetchFailure(
                        query, startIndex, errorCode);
            } else {
                SLogger.err(TAG, mSlotId, "mParent or mBotDirSearchListener is null");
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBotInfoFetchSuccess(String chatbotServiceId) {
        SLogger.dbg(TAG, mSlotId, "onBotInfoFetchSuccess, chatbotServiceId: " + chatbotServiceId);
        try {
            // Bot-info success and failure both go to the same mBotInfoListener, so clearing it
            // silences both.
            if (mParent != null && mParent.mBotInfoListener != null) {
                mParent.mBotInfoListener.onBotInfoFetchSuccess(chatbotServiceId);
            } else {
                SLogger.err(TAG, mSlotId, "mParent or mBotInfoListener is null");
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBotInfoFetchFailure(String chatbotServiceId, int reason) {
        SLogger.dbg(TAG, mSlotId,
                "onBotInfoFetchFailure, chatbotServiceId: " + chatbotServiceId
                        + ", reason: " + reason);
        try {
            // The failure reason is passed through unchanged as an int.
            if (mParent != null && mParent.mBotInfoListener != null) {
                mParent.mBotInfoListener.onBotInfoFetchFailure(chatbotServiceId, reason);
            } else {
                SLogger.err(TAG, mSlotId, "mParent or mBotInfoListener is null");
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBotConnectionLost(String chatbotServiceId) {
        SLogger.dbg(TAG, mSlotId, "onBotConnectionLost , chatbotServiceId: " + chatbotServiceId);
        try {
            // Connection-loss events use a third listener, mBotConnectionStateListener, separate
            // from the search and info listeners.
            if (mParent != null && mParent.mBotConnectionStateListener != null) {
                mParent.mBotConnectionStateListener.onBotConnectionLost(chatbotServiceId);
            } else {
                SLogger.err(TAG, mSlotId, "mParent or mBotConnectionStateListener is null");
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }
}
