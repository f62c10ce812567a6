/*
 * Forwards each SIP delegate message callback for one slot (message received, message sent, send
 * failure) to the owning SipDelegateImpl, first writing a debug log line tagged with the slot id;
 * it keeps no state beyond the parent and the slot.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.ims.SipMessage;

import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateMessageListener;
import com.bravelin.rcsservice.log.SLogger;

public class SipDelegateMessageListener implements ISipDelegateMessageListener {
    /**
     * Every callback is passed to this parent unchanged, so it must be non-null before any message
     * event arrives.
     */
    SipDelegateImpl mParent;
    protected int mSlotId;
    private static final String TAG = "[SIPD]";

    public SipDelegateMessageListener(int slotId, SipDelegateImpl sipDelegateImpl) {

        mParent = sipDelegateImpl;
        mSlotId = slotId;

    }

    @Override
    public void onMessageReceived(final SipMessage message) {

        SLogger.dbg(TAG, mSlotId, "onMessageReceived");

        mParent.onMessageReceived(message);

    }

    @Override
    public void onMessageSent(final String viaBranchId) {

        SLogger.dbg(TAG, mSlotId, "onMessageSent");

        mParent.onMessageSent(viaBranchId);

    }

    @Override
    public void onMessageSendFailure(final String viaBranchId, final int reason) {

        // Only the failure callback logs its reason code; the branch id is passed on without being
        // logged.
        SLogger.dbg(TAG, mSlotId, "onMessageSendFailure, reason : " + reason);

        mParent.onMessageSendFailure(viaBranchId, reason);
    }
}
