/*
 * Connection callbacks: a ready-to-end signal, and delivery of a provisioning message with
 * string-keyed extras.
 */
package com.bravelin.rcsservice.interfaces.proxy;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;

import java.util.Map;

public interface IProxyConnection {
    void onReadyToEnd();
    void onProxyMessage(ProvisioningMessage message, Map<String, String> extras);
}
