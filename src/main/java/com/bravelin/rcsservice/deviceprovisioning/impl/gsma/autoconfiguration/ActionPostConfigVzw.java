/*
 * Changes two outcomes of the base class. Disabled-until-user-request reports the XML as a
 * user-consent document instead of a provisioned configuration. Dormant reschedules a retry two
 * seconds ahead before running the base handling.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.IAutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.State;

import java.util.Date;

/**
 * Verizon variant of ActionPostConfigDefault.
 *
 */
public class ActionPostConfigVzw extends ActionPostConfigDefault {

    ActionPostConfigVzw(int slotId, IAutoConfiguration listener) {
        super(slotId, listener);
    }

    @Override
    public void onDisabledUntilUserRequest() {
        // Notify and finish -> DEFAULT_CONFIGURED(DISABLED_UNTIL_USER_REQUEST)
        // Report the received configuration as UserConsentDocument
        mListener.onUserConsentProvisioned(mConfigXml.getBytes());
        // The state reported matches the base class; only the notification method differs.
        mListener.onStateChanged(State.DEFAULT_CONFIGURED, ReasonCode.DISABLED_UNTIL_USER_REQUEST);
    }

    @Override
    public void onDormant() {
        // Reschedule the retry two seconds from now
        mListener.onRetryCancelled();
        // The pending retry is cancelled first, then a new one is requested at now plus 2000 ms;
        // for example, a current time of 10,000 ms gives 12,000 ms.
        mListener.onRetryRequested(new Date(System.currentTimeMillis() + (1000 * 2)));
        // The base handling then passes the XML to the listener and reports DEFAULT_CONFIGURED
        // with DORMANT.
        super.onDormant();
    }
}
