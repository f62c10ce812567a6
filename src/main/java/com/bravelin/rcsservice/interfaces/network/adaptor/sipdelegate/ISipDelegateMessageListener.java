package com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate;

import android.telephony.ims.SipMessage;

/**
 * Registered per call id, but send results are reported by session id.
 */
public interface ISipDelegateMessageListener {
    void onMessageReceived(SipMessage message);
    void onMessageSent(String sessionId);

    void onMessageSendFailure(String sessionId, int reason);

}
