/*
 * Passes specific chatbot search results back to ChatbotManager by writing its fields and calling
 * its methods directly. On success it resets both retry counters and parses the returned data into
 * the manager's chatbot list, using the response etag and cache. On failure it clears the throttle
 * handler's ongoing flag and tells the chatbot listener. A retry request just runs the manager's
 * search again.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.maap.ISpecificChatBotSearchListener;
import com.bravelin.rcsservice.log.SLogger;

public class SpecificChatBotSearchListener implements ISpecificChatBotSearchListener {
    private static final String TAG = "[MAAP]";

    Context mContext;
    int mSlotId;
    ChatbotManager mParent;

    public SpecificChatBotSearchListener(Context context, int slotId, ChatbotManager parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onStatusChanged(HttpStatus status, HttpReasonCode reasonCode) {
        // This only logs; a status change alters no state here.
        SLogger.dbg(TAG, mSlotId, "onStatusChanged, status: " + status.name()+"reasonCode: "+reasonCode.name());
    }

    @Override
    public void onSpecificChatBotListReceived(String data, String etag, String cache) {
        SLogger.dbg(TAG, mSlotId, "onSpecificChatBotListReceived with data: " + data);
        // The counters are reset before parsing, so a later failure counts its retries from zero.
        mParent.mSpecificChatBotSearchRetryCounter =0;
        mParent.mSpecificChatBotValidityExpiryRetryCounter =0;
        new RcsChatBotInfoParser(mContext, mSlotId)
                .parseFileForSpecificChatBotList(data, mParent.mChatbotList, etag, cache);
    }

    @Override
    public void onHttpFailed(int httpResult) {
        SLogger.dbg(TAG, mSlotId, "onHttpFailed: " + httpResult);
        // The flag is cleared before the failure is reported, so the request is no longer marked
        // ongoing when the listener hears of it.
        mParent.mDirectorySearchRequestThrottleHandler.setRequestOngoing(false);
        mParent.mChatBotListener.onBotListFetchFailure(httpResult, "", 0);
    }

    @Override
    public void specificChatbotSearchRetry() {
        SLogger.dbg(TAG, mSlotId, "specificChatbotSearchRetry, retry counter: "
                + mParent.mSpecificChatBotSearchRetryCounter);
        // The retry counter is only logged here; this method does not change it.
        mParent.searchSpecificChatBot();
    }
}
