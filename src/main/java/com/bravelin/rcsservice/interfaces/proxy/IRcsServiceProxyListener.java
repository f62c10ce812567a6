/*
 * Receives service proxy events. The preparing, prepared and network-info callbacks carry
 * RegistrationInfo, while unpreparing, unprepared and recovered carry nothing. Provisioning
 * messages arrive with string-keyed extras. Each callback has a matching notify method on
 * IRcsServiceProxy.
 */
package com.bravelin.rcsservice.interfaces.proxy;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;

import java.util.Map;

public interface IRcsServiceProxyListener {
    void onServicePrepared(RegistrationInfo info);

    void onNetworkInfoChanged(RegistrationInfo info);

    void onServicePreparing(RegistrationInfo info);

    void onServiceUnpreparing();

    void onServiceUnprepared();

    void onServiceRecovered();

    void onProxyMessage(ProvisioningMessage request, Map<String, String> extras);
}
