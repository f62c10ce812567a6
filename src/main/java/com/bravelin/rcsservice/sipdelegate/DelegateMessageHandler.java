/*
 * Routes SIP delegate traffic for one SIM slot through an ISipDelegateAdaptor. Before an outgoing
 * message is handed to the adaptor, sendMessage makes sure a SipDelegateMessageListener is
 * registered under its transaction id. Listener removal, dialog closing and result reporting go
 * straight to the adaptor. The class also keeps the delegate configuration most recently set, for
 * callers to read back.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipMessage;

import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateAdaptor;
import com.bravelin.rcsservice.log.SLogger;

public class DelegateMessageHandler {
    private static final String TAG = "MessageHandler";
    private final int mSlotId;
    private final ISipDelegateAdaptor mSipDelegateAdaptor;
    /**
     * Null until setLatestValidConfiguration is first called; stored as given, with no checking
     * here.
     */
    private SipDelegateConfiguration mLatestValidDelegateConfiguration;

    public DelegateMessageHandler(int slotId,
            ISipDelegateAdaptor sipDelegateAdaptor){
        mSlotId = slotId;
        mSipDelegateAdaptor = sipDelegateAdaptor;
    }

    /**
     * The listener is registered before the message is sent, so the transaction id already has a
     * listener bound to this delegate when the adaptor gets the message.
     */
    public void sendMessage(SipDelegateImpl sipDelegate, SipMessage message, long configVersion,
                            String transactionId, String featureTag) {
        SLogger.dbg(TAG,mSlotId,"sendMessage, callId : " + transactionId);

        // Adding listener if listener is associated with call id is null
        createListenerForDelegate(transactionId,sipDelegate);
        mSipDelegateAdaptor.sendSipMessage(message, configVersion, transactionId, featureTag);
    }

    public void removeSipDelegateMessageListener(String callId){
        mSipDelegateAdaptor.removeSipDelegateMessageListener(callId);
    }

    public void closeDialog(String callId){
        mSipDelegateAdaptor.closeDialog(callId);
    }

    public void sendMessageResult(SipMessage message, String transactionId){
        mSipDelegateAdaptor.sendDLSipMessageResult(message, transactionId);
    }

    public void createListenerForDelegate(String transactionId, SipDelegateImpl sipDelegate) {

        // A listener is added only when the adaptor has none for this id, so repeated sends on one
        // transaction keep the first listener and its delegate.
        if(mSipDelegateAdaptor.getSipDelegateMessageListener(transactionId) == null){
            mSipDelegateAdaptor.addSipDelegateMessageListener(transactionId,
                    new SipDelegateMessageListener(mSlotId, sipDelegate));
        }
    }

    public void setLatestValidConfiguration(SipDelegateConfiguration configuration){
        mLatestValidDelegateConfiguration = configuration;
    }

    public SipDelegateConfiguration getLatestValidConfiguration(){
        return mLatestValidDelegateConfiguration;
    }

}
