/*
 * Holds one incoming chatbot payload received over MSRP, along with the content type and multipart
 * boundary that the caller passes in. The constructor first hands the MSRP, CPIM and MIME header
 * data to the MsrpMessageData superclass. It then fills the body through the inherited parseData,
 * reading from the given channel. Delivery to a listener goes through notify, which routes the
 * object to onChatbotDataMessage.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.channels.SeekableByteChannel;

public class ChatbotMessageData extends MsrpMessageData {

    /**
     * Body bytes returned by parseData. This may be null, and getContentSize then reports 0.
     */
    public final byte[] data;
    private final ContentType chatbotDataMessageContentType;
    /** The multipart boundary, null for a single part. */
    public final String boundary;

    public ChatbotMessageData(int subId, SeekableByteChannel channel, ContentType chatbotDataMessageContentType, String boundary, MsrpData msrpData, CpimData cpimData, MimeData mimeData) {
        super(subId, msrpData, cpimData, mimeData);
        SLogger.dbg("[CONN][MSRP]", mSlotId, "Constructor");
        this.chatbotDataMessageContentType = chatbotDataMessageContentType;
        this.boundary = boundary;
        // The body is read last, after the content type and boundary are stored, so it is the
        // final field the constructor assigns.
        this.data = parseData(channel);
    }

    @Override
    public ContentType getContentType() {
        return chatbotDataMessageContentType;
    }

    @Override
    public int getContentSize() {
        return (data != null) ? data.length : 0;
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset, so binary bodies print as unreadable
        // characters. A null body prints as the word null.
        String transformedData = (data != null) ? new String(data) : null;
        return "ChatbotMessageData{" +
                "data='" + transformedData + '\'' +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener delegate) {
        delegate.onChatbotDataMessage(this);
    }
}
