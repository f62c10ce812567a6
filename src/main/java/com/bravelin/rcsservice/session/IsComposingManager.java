/*
 * Tracks typing state in both directions for one session on a single Timer, using timeouts read
 * from the slot's chat configuration at construction. Outgoing, sendComposingStatus(true) sends
 * active once, repeats it every refresh period, and re-arms an idle task that sends idle if no
 * further call comes within the idle timeout. sendComposingStatus(false) or clear() cancels both
 * tasks. Incoming, each notification from a contact replaces that contact's pending forced-idle
 * task, so an active state with no later notification is reported as idle after the exception
 * timeout.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IsComposingManager {
    private static final String TAG = "[SESS]";

    public static final String COMPOSING_STATE_ACTIVE = "active";
    public static final String COMPOSING_STATE_IDLE = "idle";

    private final long mIdleTimeout;
    private final long mForcedIdleTimeout;
    private final Timer mTimer = new Timer();
    /**
     * Maps each contact to its pending forced-idle task. It is guarded by locking the map itself,
     * separately from the lock on this manager that protects outgoing state.
     */
    private final HashMap mScheduledFakeMtIdle = new HashMap();

    /**
     * True from sending active until sending idle; volatile because the idle task clears it on the
     * timer thread.
     */
    volatile boolean mIsComposing;
    IsComposingActiveTask mActiveTask;
    private TimerTask mIdleTask;
    final int mSlotId;
    final IRcsSession mSession;
    /**
     * Period for repeating active, also passed with each status sent; zero means active is sent
     * only once.
     */
    final long mRefreshTimeout;

    public IsComposingManager(Context context, int slotId, IRcsSession session) {
        SLogger.dbg(TAG, slotId, "Constructor");

        this.mSlotId = slotId;
        this.mSession = session;
        IChatConfiguration chatConfig = IChatConfiguration.getInstance(context, slotId);
        mRefreshTimeout = chatConfig.getIsComposingRefresh();
        mIdleTimeout = chatConfig.getIsComposingTimeout();
        mForcedIdleTimeout = chatConfig.getOnComposingExceptionTimeout();
        SLogger.dbg(TAG, slotId, "getOnComposingForcedIdleTimeout: " + mForcedIdleTimeout);
    }


    public void onComposingNotification(String status, String contact) {
        SLogger.dbg(TAG, mSlotId, "onComposingNotification, composingState: " + status
                + ", from: " + contact);
        synchronized (mScheduledFakeMtIdle) {
            // The earlier pending task for this contact is cancelled first, so only the latest
            // notification decides when idle is forced.
            TimerTask fakeMtIdleTimerTask = (TimerTask)mScheduledFakeMtIdle.get(contact);
            if (fakeMtIdleTimerTask != null) {
                fakeMtIdleTimerTask.cancel();
                mScheduledFakeMtIdle.remove(contact);
            }

            // Case is ignored, so "ACTIVE" arms the timer, while "idle" or null only cancels the
            // old task.
            if (status != null && status.toLowerCase(Locale.US).equals(COMPOSING_STATE_ACTIVE)) {
                fakeMtIdleTimerTask = new IsComposingForcedIdle(this, contact);
                mTimer.schedule(fakeMtIdleTimerTask, mForcedIdleTimeout);
                mScheduledFakeMtIdle.put(contact, fakeMtIdleTimerTask);
            }
        }
        // An incoming notification counts as activity, so the session idle timer restarts before
        // the status is forwarded.
        mSession.restartSessionIdleTimer();
        mSession.onComposingNotification(status, contact);
    }

    public void sendComposingStatus(boolean isComposing) {
        synchronized (this) {
            SLogger.dbg(TAG, mSlotId, "sendComposingStatus: " + isComposing);
            // Only session-mode chats carry composing status; other modes return without touching
            // any state.
            if (mSession.getChatMode() != ChatMode.SESSION_MODE) {
                SLogger.dbg(TAG, mSlotId, "Composing status is not supported.");
            } else if (isComposing) {
                // Every typing call replaces the idle task, so idle goes out one idle timeout
                // after the last call: calls at 0 s and 3 s with a 5 s timeout send idle at 8 s.
                removeIdleTask();
                mIdleTask = new IsComposingIdleTask(this);
                mTimer.schedule(mIdleTask, mIdleTimeout);
                // Active is sent only on the change from not composing; later calls only push back
                // the idle deadline.
                if (!mIsComposing) {
                    mIsComposing = true;
                    SLogger.dbg(TAG, mSlotId, "Composing Status: ACTIVE");
                    mSession.sendComposingStatus(COMPOSING_STATE_ACTIVE, mRefreshTimeout);
                    mActiveTask = new IsComposingActiveTask(this);
                    // scheduleAtFixedRate rejects a zero period, so with zero refresh the task is
                    // created but never scheduled.
                    if (mRefreshTimeout != 0) {
                        mTimer.scheduleAtFixedRate(mActiveTask, mRefreshTimeout, mRefreshTimeout);
                    }
                }
            } else {
                removeActiveTask();
                removeIdleTask();
                // Idle is sent only if active went out, so repeated stop calls send nothing.
                if (mIsComposing) {
                    SLogger.dbg(TAG, mSlotId, "Composing Status: IDLE");
                    mSession.sendComposingStatus(COMPOSING_STATE_IDLE, mRefreshTimeout);
                    mIsComposing = false;
                }
            }
        }
    }

    private void removeActiveTask() {
        SLogger.dbg(TAG, mSlotId, "removeActiveTask");
        if (this.mActiveTask != null) {
            this.mActiveTask.cancel();
            this.mActiveTask = null;
        }
    }

    private void removeIdleTask() {
        SLogger.dbg(TAG, mSlotId, "removeIdleTask");
        if (this.mIdleTask != null) {
            this.mIdleTask.cancel();
            this.mIdleTask = null;
        }
    }

     /**
      * Cancels the outgoing tasks and resets the flag without sending idle; incoming forced-idle
      * tasks stay scheduled.
      */
     public synchronized void clear() {
        removeActiveTask();
        removeIdleTask();
        mIsComposing = false;
    }

}
