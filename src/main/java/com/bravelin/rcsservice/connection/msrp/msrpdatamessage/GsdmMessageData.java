/*
 * Parses an incoming group management XML document from MSRP into public fields: the message id,
 * the response code and text, and whether it was a response. The constructor records the channel
 * size, then reads the whole channel into memory and runs a pull parser over it. readGsdm walks
 * start tags until it meets a response element, then hands the parser to parseGsdmResponse, which
 * reads to the end of the document. Parse failures are logged, not thrown, so the object can be
 * built with fields still at their defaults.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MimeData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GsdmMessageData extends MsrpMessageData {
    private static final String GSDM_TAG_CPM_GM = "cpm-group-management";
    private static final String GSDM_ATTR_ID = "id";
    private static final String GSDM_TAG_REQUEST = "request";
    private static final String GSDM_TAG_RESPONSE = "response";
    private static final String GSDM_TAG_RESPONSE_CODE = "response-code";
    private static final String GSDM_TAG_RESPONSE_TEXT = "response-text";

    public enum MessageType { REQUEST, RESPONSE }

    /**
     * These defaults (null, -1, null) remain whenever the matching element is absent or parsing
     * stops early on an error.
     */
    public BigInteger parsedMessageId = null;
    public int parsedResponseCode = -1;
    public String parsedResponseText = null;

    public int gsmaMessageContentSize;
    /**
     * Stays null unless a response element is seen; nothing in this class sets REQUEST.
     */
    public MessageType messageType;

    public GsdmMessageData(int subId, SeekableByteChannel channel, MsrpData msrpData, CpimData cpimData, MimeData mimeData) {
        super(subId, msrpData, cpimData, mimeData);
        // The size comes from channel.size() before any read, and becomes 0 if size() throws.
        gsmaMessageContentSize = getSize(channel);
        parseXml(channel);
    }

    public void parseXml(SeekableByteChannel channel) {
        InputStream inputStream = convertData(channel);
        XmlPullParserFactory factory = null;

        try {
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names without a prefix, so the
            // tag constants match even on prefixed elements.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, EncodingFormat.UTF8.getEncodingFormatString());
            readGsdm(parser);
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            SLogger.err("[CONN][MSRP]", mSlotId, "Failed to parse GSDM message", e);
        }
    }

    private void readGsdm(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            // tagName is only used for START_TAG events, where getName is never null, so the
            // string switch cannot throw on null.
            if (eventType == XmlPullParser.START_TAG) {
                switch(tagName) {
                    case GSDM_TAG_CPM_GM:
                        String id = parser.getAttributeValue(null, GSDM_ATTR_ID);
                        // The id is kept as a BigInteger, so a long decimal id such as
                        // 18446744073709551616 fits without overflow.
                        parsedMessageId = id == null ? null : new BigInteger(id);
                        SLogger.info("[CONN][MSRP]", mSlotId, "parseGsdm, tag: " + tagName + ", id: " + parsedMessageId);
                        break;
                    case GSDM_TAG_RESPONSE: {
                        setMessageType(GsdmMessageData.MessageType.RESPONSE);
                        // Control does not come back to readGsdm until the document has ended,
                        // because parseGsdmResponse loops to END_DOCUMENT itself.
                        parseGsdmResponse(parser);

                        break;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    private void parseGsdmResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        // Holds the most recent TEXT event. Whitespace between tags also overwrites it, so each
        // end tag reads whatever text came last before it.
        String text = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    SLogger.info("[CONN][MSRP]", mSlotId, "parseGsdmResponse: text " + text);
                    break;
                case XmlPullParser.END_TAG:
                    switch (tagName) {
                        case GSDM_TAG_RESPONSE_CODE:
                            // For <response-code> 200 </response-code>, text is " 200 ", and trim
                            // gives 200. An empty element leaves earlier whitespace here, which
                            // trims to "" and throws NumberFormatException into parseXml's catch.
                            this.parsedResponseCode = Integer.parseInt(text.trim());
                            SLogger.info("[CONN][MSRP]", mSlotId, "parseGsdmResponse, tagName: " + tagName + ", responseCode: " + this.parsedResponseCode);
                            break;
                        case GSDM_TAG_RESPONSE_TEXT:
                            // Stored untrimmed, unlike the code.
                            this.parsedResponseText = text;
                            SLogger.info("[CONN][MSRP]", mSlotId, "parseGsdmResponse, tagName: " + tagName + ", responseText: " + this.parsedResponseText);
                            break;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    private InputStream convertData(SeekableByteChannel channel) {
        try {
            // Allocates a buffer the full size of the channel and fills it with one read call. The
            // cast to int assumes the payload fits in an int.
            ByteBuffer inputBuffer = ByteBuffer.allocate((int) channel.size());
            channel.read(inputBuffer);
            return new ByteArrayInputStream(inputBuffer.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned on read failure, and then passed straight to the parser's setInput.
        return null;
    }

    private int getSize(SeekableByteChannel channel) {
        try {
            return (int) channel.size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A size failure yields 0 rather than aborting construction.
        return 0;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.GSDM;
    }

    @Override
    public int getContentSize() {
        return gsmaMessageContentSize;
    }

    @Override
    public void notify(IIncomingMsrpListener delegate) {
        delegate.onGsdmMessage(this);
    }

    private void setMessageType(MessageType type) {
        this.messageType = type;
    }
}
