package com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate;

import android.telephony.ims.SipMessage;

/**
 * Registered per call id, but send results are reported by transaction id.
 */
public interface ISipDelegateMessageListener {
    void onMessageReceived(SipMessage message);
    void onMessageSent(String transactionId);

    void onMessageSendFailure(String transactionId, int reason);

}
