package com.bravelin.rcsservice.session;

import android.content.Context;
import android.util.Pair;

import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sends display reports for unread incoming chat messages and file transfers of the session's
 * conversation, oldest first. Reports go out one by one or in aggregated batches.
 */
class DisplayReportManager {

    private static final String TAG = "[SESS]";
    private final int DELAY_TIME = 1000;
    private final int TE_EXTRA_DELAY_TIME = DELAY_TIME + 1000;
    private final int mSlotId;
    private final Context mContext;
    public List mCombinedList;
    public boolean mImdnAggregationSupported = false;
    public int mMaxAggregation;
    public List mMessageReceivedList;
    public HashMap mAggregatedMessageId;
    private final SessionBase mSession;
    private List mFtReceivedList;

    public DisplayReportManager(Context context, int slotId, SessionBase session) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSession = session;
        mContext = context;
        mSlotId = slotId;

    }

    public void prepareMessages() {
        SLogger.dbg(TAG, mSlotId, "prepareMessages");

        // fetch all messages which are yet to be display report sent
        String conversationId = mSession.getConversationId();
        // Entries are Pair(id, timestamp). The timestamp must be a Long, or the sort below fails
        // with ClassCastException.
        mMessageReceivedList =
                ChatMessageTable.getInstance(mContext,mSlotId).getUnreadIncomingMessageIdsWithTimestamps(conversationId);
        mAggregatedMessageId = new HashMap();
        mFtReceivedList = FileTransferTable.getInstance(mContext,mSlotId).getUnreadIncomingFtIdsWithTimestamps(conversationId);

        mCombinedList = new ArrayList();
        mCombinedList.addAll(mMessageReceivedList);
        mCombinedList.addAll(mFtReceivedList);
        // Merges both lists by timestamp. List.sort is stable, so on equal timestamps chat
        // messages stay ahead of transfers.
        mCombinedList.sort(Comparator.comparing(p -> (Long) ((Pair) p).second));
        SLogger.dbg(TAG, mSlotId,
                "displayStatuses to be sent: " + mCombinedList.size(),LoggerTopic.MODULE);
        mImdnAggregationSupported = mSession.mChatConfiguration.isImdnAggregationSupported();
        mMaxAggregation = mSession.mChatConfiguration.getMaxImdnAggregation();
    }

    public void sendDisplayReport() {
        SLogger.dbg(TAG, mSlotId, "sendDisplayReport");
        prepareMessages();
        // prepareMessages runs on the caller's thread. Sending runs on a newly created
        // single-thread executor.
        Executors.newSingleThreadExecutor().execute(() -> {
            int id = 1;
            int numberOfAggregations = 0;
            for (Object pair: mCombinedList) {

                // Checked for each item. If the session becomes active mid-loop, the remaining
                // items switch to regular reports.
                if (mImdnAggregationSupported == true &&
                        mCombinedList.size() > 1 &&
                        (mSession.isSessionActive() == false)) {

                    numberOfAggregations = processAggregatedDisplayReport((Pair) pair,
                            numberOfAggregations);
                } else {
                    id = sendRegularDisplayReport((Pair) pair, id);
                }
            }

            // Flushes the leftover partial batch. With a maximum of 5 and 12 items, batches of 5,
            // 5 and then 2 are sent.
            if(numberOfAggregations > 0) {
                SLogger.dbg(TAG, mSlotId, "IMDN aggregated triggered with count " + numberOfAggregations,
                        LoggerTopic.MODULE);
                sendAggregated();
                mAggregatedMessageId.clear();
            }
        });
    }

    public int processAggregatedDisplayReport(Pair pair, int numberOfAggregations) {
        SLogger.dbg(TAG, mSlotId, "Imdn Aggregation is supported, aggregating for id : " +
                pair.first, LoggerTopic.MODULE);
        // Pair.equals compares both id and timestamp. Anything not in the message list is tagged
        // as FT.
        if (mMessageReceivedList.contains(pair)) {
            mAggregatedMessageId.put((String) pair.first, "CHAT");
        } else {
            mAggregatedMessageId.put((String) pair.first, "FT");
        }
        numberOfAggregations++;

        // If mMaxAggregation is 0 or less, this is never reached and everything goes out in the
        // final flush.
        if (numberOfAggregations == mMaxAggregation) {
            SLogger.dbg(TAG, mSlotId, "IMDN aggregated triggered with max count" + mMaxAggregation,
                    LoggerTopic.MODULE);
            sendAggregated();
            mAggregatedMessageId.clear();
            numberOfAggregations = 0;
        }

        return numberOfAggregations;
    }

    public void sendAggregated() {
        mSession.sendAggregatedDisplayReport(mAggregatedMessageId);
    }

    public int sendRegularDisplayReport(Pair pair, int id) {
        if (mMessageReceivedList.contains(pair)) {
            SLogger.dbg(TAG, mSlotId, "sendDisplayReport, id: " + id + ", messageId: " +
                    pair.first + ", timestamp: " + pair.second, LoggerTopic.MODULE);
            mSession.sendDisplayReport((String) pair.first);
        } else {
            SLogger.dbg(TAG, mSlotId, "sendDisplayReport, id: " + id + ", transferId: " +
                    pair.first + ", timestamp: " + pair.second, LoggerTopic.MODULE);
            mSession.sendFtDisplayReport((String) pair.first);
        }

        // In pager mode, the sender waits 3 s after every 10th report. Since id starts at 1, the
        // pauses come after the 10th, the 20th and so on. An interrupt is logged and sending
        // continues.
        if (mSession.isSessionActive() == false) {
            if (id % 10 == 0) {
                int waitTime = 3 * 1000;

                try {
                    SLogger.dbg(TAG, mSlotId,
                            "10 IMDNs sent via PAGER MODE. Throttling delay: " + waitTime + " ms.",
                            LoggerTopic.MODULE);
                    TimeUnit.MILLISECONDS.sleep(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return (id + 1);
    }
}
