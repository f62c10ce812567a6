package com.bravelin.rcsservice.interfaces.connection.msrp.parser;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.parser.IncomingMessageManager;
import com.bravelin.rcsservice.connection.msrp.parser.common.Packet;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.ParseError;

/**
 * Interface to interact with the {@link IncomingMessageManager} for parsing
 * incoming MSRP packets.
 */
public interface IParseMessageListener {
    /**
     * Callback that is invoked for an MSRP {@link Packet} that has been parsed.
     *
     * @param data MSRP metadata for a data-bearing packet
     */
    void onMessageParsed(Packet data);

    /**
     * Notifies the client that progress has been made on the download of the {@link Packet}.
     *
     * @param data          MSRP metadata for a file transfer packet
     * @param bytesApplied  cumulative byte size of the packets received so far
     */
    void onMessageProgress(Packet data, int bytesApplied);

    /**
     * Callback that is invoked for an MSRP {@link Packet} that was interrupted mid-transmission.
     *
     * @param data MSRP metadata for a data-bearing packet
     */
    void onMessageInterrupted(Packet data);

    /**
     * Callback that is invoked for an MSRP {@link Packet} that could not be parsed correctly.
     * <p>
     * Provides the {@link ParseError} indicating the type of issue encountered as well as a brief
     * description.
     *
     * @param packetData MSRP metadata for a packet data
     * @param errorType error that was encountered while parsing the incoming MSRP packet
     * @param errorMessage brief description of the encountered error
     */
    void onMessageParseError(Packet packetData, ParseError errorType, String errorMessage);

    /**
     * Static factory method that constructs an implementation of the {@link IParseMessageListener}
     * interface.
     *
     * @param slotId   the slot subscription ID
     * @param serviceContext android context
     * @param listener listener hook for incoming MSRP messages
     * @return the {@link IParseMessageListener} implementation class, which can be used to parse
     * and surface an inbound MSRP message
     */
    static IParseMessageListener create(final int slotId, final Context serviceContext,
            final IIncomingMsrpListener listener) {
        // Each call returns a new IncomingMessageManager, with the slot ID, context and listener
        // passed straight through. Unlike IConfPersistManager, nothing is kept per slot, so two
        // calls never return the same instance.
        return new IncomingMessageManager(slotId, serviceContext, listener);
    }
}
