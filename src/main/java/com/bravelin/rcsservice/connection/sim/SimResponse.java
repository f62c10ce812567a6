/*
 * Receives the adaptor's reply to one SIM request and hands the outcome to the ISimApplication
 * stored under the same message id in the SimApplicationManager's per-slot table. Every callback
 * follows the same order: it unregisters itself from the slot's ISimAdaptor and looks up the
 * listener. It then calls onResponse with the data on success or null otherwise, drops the table
 * entry and returns the message id to ISessionIdManager. When the slot has no table, the listener
 * is not called and the id is not returned. When the table lacks the id, only a log line is
 * written before the cleanup.
 */
package com.bravelin.rcsservice.connection.sim;

import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimListener;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Map;

// ISimListener impl
class SimResponse implements ISimListener {
    private static final String TAG = "[CONN][SIM#]";
    // Normal ending status words
    private static final int SW1_NORMAL = 0x90;
    private static final int SW2_NORMAL = 0x00;
    private static final int RES_GBA_SUCCESS = 1;

    /**
     * Owner of the listener tables and of the context used to reach the adaptor.
     */
    final SimApplicationManager manager;
    /**
     * Serves both as the key into the listener table and as the session id handed back once the
     * reply is handled.
     */
    private final int mMessageId;
    private final int mSlotId;

    SimResponse(SimApplicationManager instance, int messageId, int slotId) {
        manager = instance;
        SLogger.dbg(TAG, slotId, "Constructor, messageId: " + messageId);

        mMessageId = messageId;
        mSlotId = slotId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSimIoCompleted(int sw1, int sw2, byte[] data) {
        SLogger.dbg(TAG, mSlotId, "onSimIoCompleted messageId:" + mMessageId);

        ISimAdaptor.getInstance(manager.mContext, mSlotId).removeSimListener(mMessageId);
        Map listenerMap = (Map) manager.mSlotListeners.get(mSlotId);

        if (null != listenerMap) {
            ISimApplication listener = (ISimApplication) listenerMap.get(mMessageId);

            if (listener != null) {
                // Only the status pair 0x90 0x00 counts as success; any other pair gives the
                // listener null. Masking with 0xff lets a sign-extended byte match too, so an sw1
                // passed as -112 becomes 144 (0x90).
                if (((sw1 & 0xff) == SW1_NORMAL)
                        && ((sw2 & 0xff) == SW2_NORMAL)) {
                    SLogger.dbg(TAG, mSlotId, "onSimIoCompleted, Receiving 'Normal Ending'.");
                    listener.onResponse(data);
                } else {
                    SLogger.dbg(TAG, mSlotId, "onSimIoCompleted, Receiving error response.");
                    listener.onResponse(null);
                }
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "onSimIoCompleted, not found mMessageId:" + mMessageId, LoggerTopic.MODULE);
            }

            // Runs whether or not a listener was found, so the table entry and the session id are
            // released on every path that has a table.
            listenerMap.remove(mMessageId);
            ISessionIdManager.getInstance(mSlotId).returnSessionId(mMessageId);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onGbaAuthenticationResponse(int result, int tag, byte[] bootstrappingInfo) {
        SLogger.dbg(TAG, mSlotId,
                "onGbaAuthenticationResponse, result: " + result + ", tag: " + tag + ", messageId:" + mMessageId);
        ISimAdaptor.getInstance(manager.mContext, mSlotId).removeSimListener(mMessageId);
        Map listenerMap = (Map) manager.mSlotListeners.get(mSlotId);

        if (null != listenerMap) {
            ISimApplication listener = (ISimApplication) listenerMap.get(mMessageId);

            if (null != listener) {
                // GBA success is result 1. Any other result, including 0, gives the listener null
                // instead of bootstrappingInfo, and tag is only logged.
                if (result == RES_GBA_SUCCESS) {
                    SLogger.dbg(TAG, mSlotId, "onGbaAuthenticationResponse, Receiving success response.");
                    listener.onResponse(bootstrappingInfo);
                } else {
                    SLogger.dbg(TAG, mSlotId, "onGbaAuthenticationResponse, Receiving fail response.");
                    listener.onResponse(null);
                }
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "onGbaAuthenticationResponse, not found mMessageId:" + mMessageId, LoggerTopic.MODULE);
            }

            listenerMap.remove(mMessageId);
            ISessionIdManager.getInstance(mSlotId).returnSessionId(mMessageId);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onGbaAuthenticationFailure() {
        // This callback carries no payload, so a listener that is found always receives null.
        SLogger.dbg(TAG, mSlotId, "onGbaAuthenticationFailure messageId:" + mMessageId);

        ISimAdaptor.getInstance(manager.mContext, mSlotId).removeSimListener(mMessageId);
        Map listenerMap = (Map) manager.mSlotListeners.get(mSlotId);

        if (null != listenerMap) {
            ISimApplication listener = (ISimApplication) listenerMap.get(mMessageId);

            if (listener != null) {
                SLogger.dbg(TAG, mSlotId, "onGbaAuthenticationResponse, Receiving fail response.");
                listener.onResponse(null);
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "onGbaAuthenticationResponse, not found mMessageId:" + mMessageId, LoggerTopic.MODULE);
            }

            listenerMap.remove(mMessageId);
            ISessionIdManager.getInstance(mSlotId).returnSessionId(mMessageId);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAkaAuthenticationResponse(int result, byte[] akaResponse) {
        SLogger.dbg(TAG, mSlotId, "onAuthenticationResponse, result: " + result +
                ", messageId:" + mMessageId);
        ISimAdaptor.getInstance(manager.mContext, mSlotId).removeSimListener(mMessageId);
        Map listenerMap = (Map) manager.mSlotListeners.get(mSlotId);

        if (null != listenerMap) {
            ISimApplication listener = (ISimApplication) listenerMap.get(mMessageId);

            if (listener != null) {
                // Unlike the GBA path, AKA success is result 0; any nonzero result gives the
                // listener null instead of akaResponse.
                if (result == 0) {
                    SLogger.dbg(TAG, mSlotId, "onAkaAuthenticationResponse, result equals 0");
                    listener.onResponse(akaResponse);
                } else {
                    SLogger.dbg(TAG, mSlotId, "onAkaAuthenticationResponse, result not equals 0");
                    listener.onResponse(null);
                }
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "onAkaAuthenticationResponse, not found mMessageId:" + mMessageId, LoggerTopic.MODULE);
            }

            listenerMap.remove(mMessageId);
            ISessionIdManager.getInstance(mSlotId).returnSessionId(mMessageId);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAkaAuthenticationFailure() {
        // Failure with no payload: the listener, if present, always receives null before the same
        // cleanup runs.
        SLogger.dbg(TAG, mSlotId, "onAkaAuthenticationFailure messageId:" + mMessageId);

        ISimAdaptor.getInstance(manager.mContext, mSlotId).removeSimListener(mMessageId);
        Map listenerMap = (Map) manager.mSlotListeners.get(mSlotId);

        if (null != listenerMap) {
            ISimApplication listener = (ISimApplication) listenerMap.get(mMessageId);

            if (listener != null) {
                SLogger.dbg(TAG, mSlotId, "onAkaAuthenticationResponse, result not equals 0");
                listener.onResponse(null);
            } else {
                SLogger.dbg(TAG, mSlotId,
                        "onAkaAuthenticationResponse, not found mMessageId:" + mMessageId, LoggerTopic.MODULE);
            }

            listenerMap.remove(mMessageId);
            ISessionIdManager.getInstance(mSlotId).returnSessionId(mMessageId);
        }
    }
}
