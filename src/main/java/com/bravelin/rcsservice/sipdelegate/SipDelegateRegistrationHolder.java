/*
 * Holds the mutable registration state for one slot, shared by the handler, registration and
 * provisioning objects. Its fields are package-private and are read and written directly by
 * classes in this package. The state starts as UNSPECIFIED, and the listener and registration
 * object stay null until their setters run.
 */
package com.bravelin.rcsservice.sipdelegate;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;

public class SipDelegateRegistrationHolder {
    SipDelegateContainer sipDelegateContainer;
    DeregistrationManager deregistrationManager;
    IRcsRegistrationListener rcsRegistrationListener;
    RegistrationState registrationState = RegistrationState.UNSPECIFIED;
    ShannonImsRcsRegistration shannonImsRcsRegistration;

    public SipDelegateRegistrationHolder(
            SipDelegateContainer sipDelegateContainer,
            DeregistrationManager deregistrationManager) {
        this.sipDelegateContainer = sipDelegateContainer;
        this.deregistrationManager = deregistrationManager;
    }

    public void setRcsRegistrationListener(IRcsRegistrationListener listener) {
        rcsRegistrationListener = listener;
    }

    public void unsetRcsRegistrationListener() {
        // After this the listener field is null, so readers in this package must allow for a
        // missing listener.
        rcsRegistrationListener = null;
    }

    public void setShannonImsRcsRegistration(ShannonImsRcsRegistration shannonImsRcsRegistration) {
        this.shannonImsRcsRegistration = shannonImsRcsRegistration;
    }
}
