/*
 * Declares the per-slot channel for SIP delegate traffic: sending SIP messages and results,
 * closing dialogs and asking for network re-registration. Message listeners are keyed by call id,
 * and the getter returns one listener per call id, while a single network listener serves the
 * whole adaptor. The static factory creates one SipDelegateAdaptor per slot on first request and
 * reuses it afterwards.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate;

import android.content.Context;
import android.telephony.ims.SipMessage;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RegisterReqType;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.sipdelegate.SipDelegateAdaptor;

import java.util.Set;

public interface ISipDelegateAdaptor extends IAdaptorChannel {
    /**
     * Shared registry of adaptors keyed by slot id, and also the lock object for creating them.
     */
    SparseArray<ISipDelegateAdaptor> sMe = new SparseArray<>();

    /**
     * Lookup and creation share the registry lock, so concurrent first calls for a slot yield one
     * shared adaptor.
     */
    static ISipDelegateAdaptor getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new SipDelegateAdaptor(context, slotId));
            }
            return sMe.get(slotId);
        }
    }

    void closeDialog(String callId);

    void sendSipMessage(SipMessage message, long configVer, String callId, String transactionId);

    void addSipDelegateMessageListener(String callId, ISipDelegateMessageListener listener);

    void addSipDelegateNetworkListener(ISipDelegateNetworkListener listener);

    void sendDLSipMessageResult(SipMessage message, String transactionId);

    void triggerNetworkReregistration(RegisterReqType reqType, int sipCode, String sipReason);

    ISipDelegateMessageListener getSipDelegateMessageListener(String callId);

    ISipDelegateNetworkListener getSipDelegateNetworkListener();

    void removeSipDelegateMessageListener(String callId);

    /**
     * This overload takes a raw Set of call ids, so the element type is not checked at compile
     * time.
     */
    void removeSipDelegateMessageListener(Set callIds);
}
