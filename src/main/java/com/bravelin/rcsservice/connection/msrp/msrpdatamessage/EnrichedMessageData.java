/*
 * Wraps an incoming enriched message body read from an MSRP channel. Its content type is supplied
 * by the caller rather than read here. Header data goes to the MsrpMessageData superclass first,
 * and the body is then filled through the inherited parseData. notify routes the object to the
 * listener's onEnrichedMessage.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.channels.SeekableByteChannel;

public class EnrichedMessageData extends MsrpMessageData {

    private final ContentType enrichedMessageContentType;

    public EnrichedMessageData(int subId, SeekableByteChannel channel, ContentType enrichedMessageContentType, MsrpData msrpData, CpimData cpimData, MimeData mimeData) {
        super(subId, msrpData, cpimData, mimeData);
        SLogger.dbg("[CONN][MSRP]", mSlotId, "Constructor");
        this.enrichedMessageContentType = enrichedMessageContentType;
        // data is a final field declared below the constructor. Java allows this assignment
        // because each constructor assigns it exactly once.
        this.data = parseData(channel);
    }

    public final byte[] data;

    @Override
    public ContentType getContentType() {
        return enrichedMessageContentType;
    }

    @Override
    public int getContentSize() {
        // A null body counts as size 0 instead of throwing.
        return (data != null) ? data.length : 0;
    }

    @Override
    public String toString() {
        // Uses the platform default charset. A null body shows as null inside the quotes.
        String transformedData = (data != null) ? new String(data) : null;
        return "EnrichedMessageData{" +
                "data='" + transformedData + '\'' +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener delegate) {
        delegate.onEnrichedMessage(this);
    }
}
