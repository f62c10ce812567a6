/*
 * Waits for a fixed set of listeners to answer, then runs a command once the last one has
 * answered. A listener answers either by calling reply or when its per-listener timeout fires.
 * Each listener has at most one pending timer, and all timers are cancelled when the set empties.
 */
package com.bravelin.rcsservice.proxy;

import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RcsServiceProxyReplyCollector {
    private static final String TAG = "[PROX]";

    private final int mSlotId;
    private final List mRepliers;
    private final Hashtable mTimeouts;
    private final Command mCommand;

    public RcsServiceProxyReplyCollector(int slotId, Command command, List repliers) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mSlotId = slotId;
        mRepliers = new ArrayList(repliers);
        mTimeouts = new Hashtable();
        mCommand = command;
    }

    public void reply(IRcsServiceProxyListener replier) {
        SLogger.dbg(TAG, mSlotId, "reply, mRepliers size : " + mRepliers.size());

        boolean removed;
        boolean allReplied;
        // Removal and the emptiness check happen under one lock, so only the caller that removes
        // the last listener sees allReplied true. With repliers A and B, reply(A) leaves B, and
        // reply(B) empties the list and fires the command. A second reply(B) only logs.
        synchronized (mRepliers) {
            removed = mRepliers.remove(replier);
            allReplied = removed && mRepliers.isEmpty();
        }
        if (removed) {
            if (allReplied) {
                SLogger.dbg(TAG, mSlotId, "All services are replied");

                clearTimeouts();
                mCommand.onAllReplyCollected();
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "This replier already removed: " + replier);
        }
    }

    public void scheduleReplyTimeout(final IRcsServiceProxyListener replier, long milliseconds) {
        // Any earlier timer for this listener is cancelled first, so only one can fire. A fired
        // timeout calls reply, so it counts the same as an answer.
        cancelReplyTimeout(replier);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                reply(replier);
            }
        }, milliseconds);
        mTimeouts.put(replier, timer);
    }

    public void cancelReplyTimeout(IRcsServiceProxyListener replier) {
        Timer timer = (Timer) mTimeouts.remove(replier);
        if (timer != null) {
            timer.cancel();
        }
    }

    private void clearTimeouts() {
        for (Object element : mTimeouts.values()) {
            Timer timer = (Timer) element;
            timer.cancel();
        }
        mTimeouts.clear();
    }

    public enum Type {
        READY_TO_END
    }

    public interface Command {
        void onAllReplyCollected();
    }
}
