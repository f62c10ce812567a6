/*
 * Receives SIM results: SIM I/O completion with its status words and data, and a response or a
 * failure for AKA and GBA authentication.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.simio;

public interface ISimListener {
    void onSimIoCompleted(int sw1, int sw2, byte[] data);

    void onAkaAuthenticationResponse(int status, byte[] data);

    void onAkaAuthenticationFailure();

    void onGbaAuthenticationResponse(int result, int gbaTag, byte[] data);

    void onGbaAuthenticationFailure();
}
