/*
 * Schedules a one-shot callback that tells the slot's chatbot manager a bot's info has expired. A
 * caller builds an instance with the public constructor and calls startTimer, which schedules a
 * second instance holding its own fresh Timer; when that instance runs it notifies the manager and
 * then cancels the Timer.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Timer;
import java.util.TimerTask;

public class BotInfoTimer extends TimerTask {

    private static final String TAG = "[MAAP]";
    private final Timer mTimer;
    private final Context mContext;
    private final String mBotId;
    private final int mSlotId;

    public BotInfoTimer(Context context, int slotId, String botId) {
        this(context, slotId, botId, null);
    }

    /**
     * Only startTimer passes a timer here, so instances made through the public constructor hold
     * null and cancel nothing in run.
     */
    private BotInfoTimer(Context context, int slotId, String botId, Timer timer) {
        SLogger.dbg(TAG, slotId,"BotInfoTimer ID: " + botId);
        mContext = context;
        mSlotId = slotId;
        mTimer = timer;
        mBotId = botId;
    }

    public void startTimer(int time) {
        SLogger.dbg(TAG, mSlotId,"startTimer");
        Timer timer = new Timer();
        try {
            timer.schedule(new BotInfoTimer(mContext, mSlotId, mBotId, timer), time);
        } catch (RuntimeException e) {
            // If scheduling throws, for example on a negative delay, the new Timer is cancelled so
            // its thread does not linger before the exception is rethrown.
            timer.cancel();
            throw e;
        }
    }

    @Override
    public void run() {
        SLogger.dbg(TAG, mSlotId,"Expired triggering again, BotId: " + mBotId);
        try {
            IChatbotManager.getInstance(mContext, mSlotId).onExpiredBotInfo(mBotId);
        } finally {
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }
}
