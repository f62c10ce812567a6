package com.bravelin.rcsservice.interfaces.connection.msrp.parser;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.parser.MsrpMessageHandler;

import java.io.InputStream;

/**
 * Interface to receive MSRP messages from the socket layer.
 */
public interface IParsableMessageHandler {
    /**
     * Consumes an incoming MSRP message.
     *
     * @param is stream of MSRP data from the socket
     */
    void onIncomingMessage(InputStream is);

    /**
     * Factory method to construct a {@link IParsableMessageHandler} instance.
     *
     * @param slotId   the slot subscription ID
     * @param serviceContext android context
     * @param listener listener for incoming MSRP messages
     * @return the {@link IParsableMessageHandler} implementation
     */
    static IParsableMessageHandler create(final int slotId, final Context serviceContext,
            final IIncomingMsrpListener listener) {
        // Each call builds a new handler around a new parse listener for the same slot and
        // listener. No instance is cached or reused between calls.
        return new MsrpMessageHandler(slotId, IParseMessageListener.create(slotId, serviceContext, listener));
    }
}
