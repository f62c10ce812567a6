/*
 * Single callback that passes the registrar connection together with a long capability value when
 * provisioning changes.
 */
package com.bravelin.rcsservice.interfaces.registration;

public interface ISipDelegateRegistrationListener {
    void onProvisioningChanged(IRegistrarConnection registrar, long capability);

}
