/*
 * Receives parser callbacks for one SIM slot, turns each Packet into message data with
 * MsrpPacketAnalyzer and passes the result to the IIncomingMsrpListener given at construction.
 * Progress, interruption and parse-error callbacks extract only the MSRP-level part of the packet.
 * A fully parsed packet is analysed completely, and when a disposition is requested its IMDN
 * message ID is linked to the MSRP message ID in the per-slot IMDN table before the listener is
 * notified. Analysis failures are reported to the same listener through onError rather than
 * thrown.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.MsrpMessageData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.connection.msrp.parser.common.Packet;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.ParseError;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IParseMessageListener;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class IncomingMessageManager implements IParseMessageListener {

    private final int mSlotId;
    private final Context mContext;
    private final MsrpPacketAnalyzer mPacketAnalyzer;
    private final IIncomingMsrpListener mMessageReceivedListener;

    private static final String TAG = "[CONN][MSRP]";

    public IncomingMessageManager( int slotId, Context context,
            IIncomingMsrpListener messageReceivedListener) {

        SLogger.dbg(TAG, slotId, "IncomingMessageManager: constructor");
        this.mSlotId = slotId;

        this.mContext = context;
        this.mMessageReceivedListener = messageReceivedListener;
        this.mPacketAnalyzer = new MsrpPacketAnalyzer(slotId);
    }

    /**
     * Same wiring as the first constructor, but the caller provides the packet analyzer instead of
     * having a new one created for the slot.
     */
    public IncomingMessageManager( int slotId, Context context,
                                   IIncomingMsrpListener messageReceivedListener,
                                   MsrpPacketAnalyzer packetAnalyzer) {

        SLogger.dbg(TAG, slotId, "IncomingMessageManager: constructor");
        this.mSlotId = slotId;
        this.mContext = context;
        this.mMessageReceivedListener = messageReceivedListener;
        this.mPacketAnalyzer = packetAnalyzer;
    }

    @Override
    public void onMessageProgress(Packet packet, int progress) {
        SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: onMessageProgress called");
        MsrpData msrpData = mPacketAnalyzer.analyzeMsrpDataOnly(packet);
        SLogger.dbg(TAG, mSlotId, "Message ID: " + msrpData.messageId + " downloaded part: " + progress);
        mMessageReceivedListener.onMessageProgress(msrpData, progress);
    }

    @Override
    public void onMessageParsed(Packet packet) {
        SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: onMessageParsed. "
            +"callback triggered, start packet analyze.");

        // A null result means the full analysis failed; the listener gets onError with no MSRP
        // data because none could be extracted, and nothing is written to the IMDN table.
        MsrpMessageData messageData = this.mPacketAnalyzer.analyze(packet);
        if (messageData == null) {
            SLogger.err(TAG, mSlotId, "IncomingMessageManager: onMessageParsed."
                +" Packet analysis failed. Message is skipped.");
            mMessageReceivedListener.onError(null, ParseError.PARSER_ERROR, "Packet analysis failed");
            return;
        }

        SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: onMessageParsed."
            + " Incoming message analysed. Received MsrpMessageData:" + messageData.toString(),
            LoggerTopic.MODULE);

        CpimData cpimData = messageData.cpimData;
        // The ID link is written before notify is called, so the table already holds it when the
        // listener is reached; messages without a disposition type are not recorded.
        if (cpimData != null && cpimData.imdnDispositionType != null) {
            SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: onMessageParsed."
                + " Received message contains cpim data. Storing imdn in in DB");
            storeImdnInDb(messageData);
        }
        messageData.notify(mMessageReceivedListener);
    }

    @Override
    public void onMessageInterrupted(Packet packet) {
        SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: onMessageInterrupted called");
        MsrpData msrpData = mPacketAnalyzer.analyzeMsrpDataOnly(packet);
        mMessageReceivedListener.onMessageInterrupted(msrpData);
    }

    @Override
    public void onMessageParseError(Packet packet, ParseError errorType, String errorMessage) {
        SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: onMessageParseError called error message: " + errorMessage);
        // A null packet is accepted: msrpData then stays null and the listener still receives
        // onError with the given type and message.
        MsrpData msrpData = null;
        if (packet != null) {
            msrpData = mPacketAnalyzer.analyzeMsrpDataOnly(packet);
        }
        mMessageReceivedListener.onError(msrpData, errorType, errorMessage);
    }

    protected void storeImdnInDb(MsrpMessageData messageData) {
        SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: storeImdnInDb called.");
        // Guards callers that pass a message without CPIM data; onMessageParsed checks this
        // itself, but other callers of this protected method may not.
        if (messageData.cpimData == null) {
            SLogger.dbg(TAG, mSlotId, "IncomingMessageManager: cpimData is null");
            return;
        }
        // The table is looked up per slot on each call and maps messageData.msrpData.messageId to
        // the CPIM imdnMessageID, so msrpData must be non-null here.
        IMsrpImdnTable imdnTable = IMsrpImdnTable.getInstance(mContext, mSlotId);
        imdnTable.insertMessageIdLink(messageData.msrpData.messageId, messageData.cpimData.imdnMessageID);
    }
}
