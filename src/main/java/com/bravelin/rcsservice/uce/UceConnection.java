/*
 * Base for a UCE connection. It stores, by app session id, the command sent on that session and
 * the callback bound to it, along with the connection's id, its slot and a listener validator
 * value. Requests and callbacks are added, looked up and removed using cmd.getAppSessionId() as
 * the key, and isBoundRequest tells whether a session still has a stored request. Each add and
 * remove logs the connection and one of the maps before making the change.
 */
package com.bravelin.rcsservice.uce;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.uce.IUceConnection;
import com.bravelin.rcsservice.log.SLogger;

abstract class UceConnection implements IUceConnection {

    protected static final String TAG = "[UCE#]";
    protected Context mContext;
    protected int mSlotId;

    private final int mId;
    /**
     * Both maps are keyed by app session id and are plain SparseArrays with no locking here, and
     * storing a second entry under the same key replaces the first.
     */
    private final SparseArray mBoundRequests;
    private final SparseArray mBoundCallbacks;

    /**
     * Starts at 0. It then holds either a fresh key from TimeConverter.getLongKey or a value the
     * caller supplies.
     */
    private long mListenerValidator;

    UceConnection (Context context, int id, int slotId) {
        mContext = context;
        mId = id;
        mSlotId = slotId;
        mBoundRequests = new SparseArray();
        mBoundCallbacks = new SparseArray();
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void updateListenerValidator() {
        mListenerValidator = TimeConverter.getLongKey();
    }

    @Override
    public void setListenerValidator(long validator) {
        mListenerValidator = validator;
    }

    @Override
    public long getListenerValidator() {
        return mListenerValidator;
    }

    @Override
    public int getSlotId() {
        return mSlotId;
    }

    void addRequest(CmdStatus cmd) {
        printDbgLog("addRequest", cmd, mBoundRequests);
        mBoundRequests.put(cmd.getAppSessionId(), cmd);
    }

    protected void addCallback(CmdStatus cmd, UceCallbackBase callback) {
        printDbgLog("addCallback", cmd, mBoundCallbacks);
        mBoundCallbacks.put(cmd.getAppSessionId(), callback);
    }

    protected void removeRequest(CmdStatus cmd) {
        printDbgLog("removeRequest", cmd, mBoundRequests);
        mBoundRequests.remove(cmd.getAppSessionId());
    }

    protected void removeCallback(CmdStatus cmd) {
        printDbgLog("removeCallback", cmd, mBoundCallbacks);
        mBoundCallbacks.remove(cmd.getAppSessionId());
    }

    /**
     * Returns null when no request is stored for that session id.
     */
    CmdStatus getRequest(int appSessionId) {
        return (CmdStatus) mBoundRequests.get(appSessionId);
    }

    UceCallbackBase getCallback(CmdStatus cmd) {
        return (UceCallbackBase) mBoundCallbacks.get(cmd.getAppSessionId());
    }

    SparseArray getBoundRequest() {
        return mBoundRequests;
    }

    private void printDbgLog(String method, CmdStatus cmd, SparseArray map) {
        StringBuilder sb = new StringBuilder();
        sb.append(toString());
        // The log header depends on what the map already holds for this session. A stored
        // CmdStatus selects the request dump, and anything else, including no entry, selects the
        // callback dump. So the first addRequest for a new session logs the callback map.
        Object object = map.get(cmd.getAppSessionId());
        if (object instanceof CmdStatus) {
            sb.append(" Bound Request:");
            sb.append(" " + mBoundRequests.toString());
        } else {
            // Presence Connection Listener or Options Connection Listener
            sb.append(" Bound Callback:");
            sb.append(" " + mBoundCallbacks.toString());
        }
        SLogger.dbg(TAG, mSlotId,
                method
                        + ": "
                        + cmd.getAppSessionId()
                        + " " + sb.toString());
    }

    @Override
    public boolean isBoundRequest(int appSessionId) {
        // indexOfKey returns a negative value when the key is absent, so only a stored request
        // gives true.
        return mBoundRequests.indexOfKey(appSessionId) >= 0;
    }

    @Override
    public String toString() {
        // Adding hashCode lets two connections with the same id and slot be told apart in the
        // logs.
        return "UceConnection Id:"
                + mId
                + " SlotId:"
                + mSlotId
                + " Validator:"
                + mListenerValidator
                + " " + hashCode();
    }
}
