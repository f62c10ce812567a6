package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.maap.IChatBotSearchListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class ChatBotSearchListener implements IChatBotSearchListener {
    int mSlotId;
    private static final String TAG = "[MAAP]";
    Context mContext;
    ChatbotManager mParent;

    public ChatBotSearchListener(Context context, int slotId, ChatbotManager parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onStatusChanged(HttpStatus httpStatus, HttpReasonCode reasonCode) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "onStatusChanged, status: " +
                httpStatus.name() + "reasonCode: " + reasonCode.name(), LoggerTopic.MODULE);
    }

    @Override
    public void onChatBotListReceived(String chatBotInfoSet, String query, int numOfData) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "onChatBotListReceived with data: " + chatBotInfoSet,
                LoggerTopic.MODULE);
        //Reset the Search Retry counter on successful response
        mParent.mChatBotSearchRetryCounter = 0;

        RcsChatBotInfoParser parser = new RcsChatBotInfoParser(mContext, mSlotId);

        // When a query is given and a list already exists, the result is parsed into a separate
        // list used only for icon download, over its own icons. Because of the early return,
        // mChatbotList and the specific-bot search are left untouched. A list exists once a search
        // result has set the icon iterator (the manager starts with an empty mChatbotList).
        if ((mParent.mIterator != null) && (query != null)) {
            ChatBotList queryList = parser.parseJsonForChatBotList(chatBotInfoSet, query);
            //Save response of query search
            queryList.setNum(numOfData);
            mParent.mIterator = parser.getIconList().entrySet().iterator();
            mParent.triggerQuerySearchIconDownload(queryList);
            return;
        } else {
            // Otherwise the result replaces mChatbotList and is cached in ChatBotHelper under its
            // query value, start index and count.
            mParent.mChatbotList = parser.parseJsonForChatBotList(chatBotInfoSet, query);
            mParent.mChatbotList.setNum(numOfData);

            ChatBotHelper.addChatBotList(mParent.mChatbotList.getQueryValue(),
                    mParent.mChatbotList.getStartIndex(), mParent.mChatbotList.getNum(),
                    mParent.mChatbotList);

            mParent.mIconList = parser.getIconList();
            // The iterator is rebuilt over the new icon map, so icon download walks this
            // response's icons from the beginning.
            mParent.mIterator = mParent.mIconList.entrySet().iterator();

        }
        //Trigger icon download for all the bots mentioned in the Chatbot list
        mParent.triggerChatBotListIconDownload();

        //Search for specific bot Details after the Chatbot list is parsed
        mParent.searchSpecificChatBot();

    }

    @Override
    public void onHttpFailed(int error) {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "onHttpFailed: " + error, LoggerTopic.MODULE);
        // Clears the throttle handler's ongoing-request flag before reporting the failure with an
        // empty string and 0.
        mParent.mDirectorySearchRequestThrottleHandler.setRequestOngoing(false);
        mParent.mChatBotListener.onBotListFetchFailure(error, "", 0);
    }

    @Override
    public void retryChatBotSearch() {
        SLogger.dbg(TAG, Integer.valueOf(mSlotId), "retryChatbotSearch, retry counter: " +
                mParent.mChatBotSearchRetryCounter, LoggerTopic.MODULE);
        // Repeats the last search with the start, count and query stored on the parent.
        mParent.searchChatbots(mParent.mStart, mParent.mNum, mParent.mQuery);
    }
}
