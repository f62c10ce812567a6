/*
 * Hands out session ids per phone: getSessionId issues one and returnSessionId takes it back.
 * getInstance keeps one SessionIdManager per phone id and, unlike the other managers, needs no
 * Context.
 */
package com.bravelin.rcsservice.interfaces.session;

import android.util.SparseArray;

import com.bravelin.rcsservice.session.SessionIdManager;

public interface ISessionIdManager {
    SparseArray<ISessionIdManager> sMe = new SparseArray<>();
    public static ISessionIdManager getInstance(int phoneId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(phoneId) < 0) {
                sMe.put(phoneId, new SessionIdManager(phoneId));
            }
            return sMe.get(phoneId);
        }
    }

    int getSessionId();

    void returnSessionId(int sessionId);

}
