/*
 * Receives network-side SIP delegate callbacks for one slot and routes them to the matching
 * delegate. A configuration update goes to every delegate in the container and is then built and
 * stored in the message handler as the latest valid configuration. An out-of-dialog message is
 * matched to a delegate by its feature tag bitmask. When no delegate is found, its Via branch is
 * passed to the message handler as a result. Otherwise its Call-ID is parsed, a listener for that
 * call is created, and the message is delivered.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipMessage;

import com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate.ISipDelegateNetworkListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class SipDelegateRouter implements ISipDelegateNetworkListener {

    private static final String TAG = "[SIPD]";
    private final int mSlotId;
    private final SipDelegateContainer mSipDelegateContainer;
    private final DelegateMessageHandler mMessageHandler;
    private final SipDelegateMessageInfoParser mInfoParser;
    private Context mContext;


    public SipDelegateRouter(Context context, int slotId,
            SipDelegateContainer spContainer, DelegateMessageHandler messageHandler,
            SipDelegateMessageInfoParser parser) {
        mContext = context;
        mSlotId = slotId;
        mSipDelegateContainer = spContainer;
        mMessageHandler = messageHandler;
        mInfoParser = parser;
    }

    @Override
    public void onRegistrationConfigValuesUpdate(SipDelegateConfiguration.Builder registerInfo) {
        // Each delegate receives the same builder object, not a copy built from it.
        for (SipDelegateImpl sipDelegate : mSipDelegateContainer.getSipDelegateList()) {
            sipDelegate.onRegistrationConfigUpdate(registerInfo);
        }
        // Built only after every delegate has seen the builder, so the stored configuration
        // reflects any changes the delegates made to it.
        mMessageHandler.setLatestValidConfiguration(registerInfo.build());
    }

    @Override
    public void onOutOfDialogMessage(SipMessage message, long featureTagBitmask,
            String transactionId) {
        SLogger.dbg(TAG, mSlotId, "onOutOfDialogMessage, transactionId : "+ transactionId
                        + " with featureTag :" + featureTagBitmask,
                LoggerTopic.MODULE);

        SipDelegateImpl sipDelegate =
                mSipDelegateContainer.getSipDelegateFromFeatureBitmask(featureTagBitmask);
        // With no delegate for the bitmask, the message is not dropped silently: the message
        // handler gets it together with its branch id.
        if (sipDelegate == null) {
            SLogger.dbg(TAG, mSlotId, "Delegate not available with featureTag : "
                    + featureTagBitmask, LoggerTopic.MODULE);
            String branch = mInfoParser.getBranchId(message.getHeaderSection());
            mMessageHandler.sendMessageResult(message, branch);
            return;
        }

        String callId = mInfoParser.getCallId(message.getHeaderSection());
        // Without a Call-ID no listener can be keyed, so the message is only logged as an error
        // and no result is sent.
        if (callId != null) {
            // The listener is registered before delivery so that it exists when the delegate
            // starts handling the message.
            mMessageHandler.createListenerForDelegate(callId, sipDelegate);
            sipDelegate.onMessageReceived(message,
                    FeatureTagBitmask.getFeatureTag(featureTagBitmask),
                    callId);
        } else {
            SLogger.err(TAG, mSlotId, "invalid SipMessage : "
                    + message.getHeaderSection(), LoggerTopic.MODULE);
        }
    }
}
