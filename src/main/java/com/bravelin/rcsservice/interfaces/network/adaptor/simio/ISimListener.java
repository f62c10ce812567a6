package com.bravelin.rcsservice.interfaces.network.adaptor.simio;

/**
 * Registered under an int tag through ISimAdaptor.addSimListener, then looked up and removed by
 * that same tag.
 */
public interface ISimListener {
    void onSimIoCompleted(int tag, int status, byte[] data);

    void onAkaAuthenticationResponse(int status, byte[] data);

    void onAkaAuthenticationFailure();

    void onGbaAuthenticationResponse(int authSubType, int status, byte[] data);

    void onGbaAuthenticationFailure();
}
