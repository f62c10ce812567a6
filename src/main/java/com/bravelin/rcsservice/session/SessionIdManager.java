/*
 * Hands out integer session ids from one pool shared by every instance, because the set is static:
 * getSessionId claims the lowest free id and returnSessionId frees it, both under the set's lock.
 */
package com.bravelin.rcsservice.session;

import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.LinkedHashSet;

public class SessionIdManager implements ISessionIdManager {
    private static final String TAG = "[SESS]";

    // 2 octet integer value
    private final static int MAX_ID = 32767;

    private final int mSlotId;
    static final LinkedHashSet mSessionIdSet = new LinkedHashSet();

    public SessionIdManager(int slotId) {
        mSlotId = slotId;
    }

    @Override
    public int getSessionId() {
        synchronized (mSessionIdSet) {
            int sessionId = 0;

            // Set.add returns false for an id already in use, so the scan stops at the lowest free
            // one; with 0, 1 and 3 taken it claims 2.
            do {
                if (mSessionIdSet.add(sessionId)) break;

            } while (++sessionId <= MAX_ID);

            if (sessionId > MAX_ID) {
                SLogger.dbg(TAG, mSlotId, "No available sessionId");
                // All 32768 ids from 0 to MAX_ID are taken, so the caller gets Integer.MIN_VALUE
                // instead.
                return Integer.MIN_VALUE;
            }

            SLogger.dbg(TAG, mSlotId, "getSessionId Return: " + sessionId);
            return sessionId;
        }
    }

    @Override
    public void returnSessionId(int sessionId) {
        SLogger.dbg(TAG, mSlotId, "returnSessionId, sessionId: " + sessionId);

        synchronized (mSessionIdSet) {
            if (!mSessionIdSet.contains(sessionId)) {
                SLogger.dbg(TAG, mSlotId, "No matching sessionId");
            } else {
                mSessionIdSet.remove(sessionId);
            }
        }
    }
}
