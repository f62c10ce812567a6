/*
 * Receives SIP messages that arrive outside a dialog, tagged with a feature tag bitmask and
 * transaction id, and registration values through a configuration builder.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.sipdelegate;

import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipMessage;

public interface ISipDelegateNetworkListener {
    void onOutOfDialogMessage(SipMessage sipMessage, long featureTagBitmask, String transactionId);
    void onRegistrationConfigValuesUpdate(SipDelegateConfiguration.Builder builder);

}
