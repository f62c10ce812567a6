/*
 * Callback pair signalling that a configuration response or status arrived.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.config;

public interface IConfigNetworkListener {
    void onResponseReceived();
    void onStatusReceived();
}
