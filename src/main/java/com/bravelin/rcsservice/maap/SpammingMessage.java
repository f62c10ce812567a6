/*
 * An outgoing chatbot message that carries a spam report. buildContent stores the encoder's XML as
 * its content, and triggerSpamDelay schedules up to three delayed ReportSpamRetry tasks with
 * growing delays. Each call cancels any pending retry timer first, so at most one retry is waiting
 * for a given message.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;
import java.util.Timer;

public class SpammingMessage extends MaapMessageBase implements ISpammingMessage {
    final int MAX_RETRY_COUNT = 3;
    int retryCounter = 0;
    Timer reportSpamRetryTimer;
    /**
     * Delays in seconds, indexed by retryCounter - 1; the three entries match MAX_RETRY_COUNT.
     */
    public final int[] mReportSpamRetryDelays = {60, 120, 300};

    public SpammingMessage(Context context, int mSlotId, int mSessionId, String mMessageId,
                           ChatBitMask chatBitMask, IParticipantList participants) {

        SLogger.dbg("[MAAP][MSG#]", mSlotId, "Constructor");
        mContext = context;
        this.mSlotId = mSlotId;
        this.mSessionId = mSessionId;
        mChatBitMask = chatBitMask;
        mParticipantList = participants;
        this.mMessageId = mMessageId;
        this.mDirection = Direction.OUTGOING;
    }

    @Override
    public void buildContent(List messageIdsList, String spamReportType, String freeText,
                             String botUri) {
        // mContent is null when the encoder rejects the input.
        mContent = new SpammingDocEncoder(mSlotId).buildSpammingXml(messageIdsList, freeText,
                spamReportType, botUri);
        SLogger.dbg("[MAAP][MSG#]", mSlotId, "Output from spam message builder : " + mContent);
    }

    @Override
    public void triggerSpamDelay(IMaapSession session) {
        SLogger.dbg("[MAAP][MSG#]", mSlotId, "triggerSpamDelay : " + retryCounter);
        // A pending retry is dropped before a new one is counted, so calls close together never
        // leave two timers running.
        if (reportSpamRetryTimer != null) {
            reportSpamRetryTimer.cancel();
            reportSpamRetryTimer = null;
        }
        retryCounter++;
        if (retryCounter <= MAX_RETRY_COUNT) {
            // retryCounter values 1, 2 and 3 pick delays 60, 120 and 300 in that order. From the
            // fourth call on nothing is scheduled, and the counter keeps rising.
            // a cancelled Timer cannot schedule again
            reportSpamRetryTimer = new Timer();
            // Seconds times 1000L gives milliseconds: the second call waits 120 seconds, which is
            // 120000 ms.
            ChatBotSearchErrorHandling.scheduleOnce(reportSpamRetryTimer,
                    new ReportSpamRetry(session, this),
                    mReportSpamRetryDelays[retryCounter - 1] * 1000L);
        }
    }
}
