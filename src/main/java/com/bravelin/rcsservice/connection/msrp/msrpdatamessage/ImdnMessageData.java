/*
 * Parses an incoming IMDN XML payload from MSRP into public fields: the original message id, the
 * timestamp, the recipient URI, the notification kind and the disposition status. The constructor
 * stores the channel size, then reads the whole payload into memory and parses it with a pull
 * parser made by XmlUtil. readImdn walks start tags, and the element names are matched without
 * regard to case. The notification kind must already be known when the status element is reached,
 * because setStatus picks the status vocabulary from it. Errors are logged and leave the fields at
 * their defaults.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImdnMessageData extends MsrpMessageData {
    public String responseMessageId;
    public String dateTime;
    public String recipientUri;
    /**
     * These INVALID defaults remain when the matching element is missing, or when parsing fails
     * before reaching it.
     */
    public DispositionStatus dispositionStatus = DispositionStatus.INVALID;
    public DispositionType dispositionType = DispositionType.INVALID_NOTIFICATION;

    public int imdnContentSize;

    public ImdnMessageData(int subId, SeekableByteChannel msrpMessagePayload, MsrpData msrpData, CpimData cpimData) {
        // IMDN carries no MIME part, so null is passed for the MIME data.
        super(subId, msrpData, cpimData, null);
        SLogger.dbg("[CONN][MSRP]", mSlotId, "Constructor");
        // The size is taken before parsing and falls back to 0 if channel.size() throws.
        imdnContentSize = getSize(msrpMessagePayload);
        parseXml(msrpMessagePayload);
    }

    public void parseXml(SeekableByteChannel msrpMessagePayload) {
        InputStream inputStream = convertData(msrpMessagePayload);
        // The parser may come back null, for example when convertData failed. readImdn checks for
        // that case.
        XmlPullParser parser = XmlUtil.createParser(mSlotId, inputStream);
        try {
            readImdn(parser);
        } catch (XmlPullParserException | NullPointerException | IOException e) {
            SLogger.err("[CONN][MSRP]", mSlotId, "Parsing XML error", e);
        }
    }

    private void readImdn(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser == null) {
            SLogger.err("[CONN][MSRP]", mSlotId, "parser is null");
            return;
        }

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                // Element names are lowercased with Locale.US, so "Message-ID" matches
                // "message-id" regardless of the device locale.
                switch (tagName.toLowerCase(Locale.US)) {
                    case "status":
                        // Depends on dispositionType set by an earlier element. In
                        // <delivery-notification><status><delivered/></status></delivery-notification>,
                        // the type is DELIVERY first, so the status becomes SUCCESS. A status
                        // element appearing before any notification element gives INVALID.
                        dispositionStatus = setStatus(parser);
                        break;

                    case "display-notification":
                        dispositionType = DispositionType.DISPLAY_NOTIFICATION;
                        break;

                    case "delivery-notification":
                        dispositionType = DispositionType.DELIVERY_NOTIFICATION;
                        break;

                    case "processing-notification":
                        dispositionType = DispositionType.PROCESSING_NOTIFICATION;
                        break;

                    case "recipient-uri":
                        // readNode advances the parser by one event, and the outer loop then
                        // continues from there.
                        recipientUri = readNode(parser);
                        break;

                    case "message-id":
                        responseMessageId = readNode(parser);
                        break;

                    case "datetime":
                        dateTime = readNode(parser);
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    private DispositionStatus setStatus(XmlPullParser parser) throws IOException, XmlPullParserException {
        /* Skips to the first end tag, that of the status value element */
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG) {
            eventType = parser.next();
        }

        DispositionStatus dispositionStatus;
        // The same value name can map differently by kind. For example, "stored" is recognised
        // only for processing notifications, and "failed" only for delivery notifications.
        switch (dispositionType) {
            case DELIVERY_NOTIFICATION:
                dispositionStatus = setDeliveryNotificationStatus(parser);
                break;
            case DISPLAY_NOTIFICATION:
                dispositionStatus = setDisplayNotificationStatus(parser);
                break;
            case PROCESSING_NOTIFICATION:
                dispositionStatus = setProcessingNotificationStatus(parser);
                break;
            case INVALID_NOTIFICATION:
            default:
                dispositionStatus = DispositionStatus.INVALID;
                break;
        }
        return dispositionStatus;
    }

    private DispositionStatus setDeliveryNotificationStatus(XmlPullParser parser) {
        DispositionStatus dispositionStatus;
        // Unlike the outer tags, value names here are compared case-sensitively, so "Delivered"
        // yields INVALID.
        switch (parser.getName()) {
            case "failed":
                dispositionStatus = DispositionStatus.FAILED;
                break;
            case "forbidden":
                dispositionStatus = DispositionStatus.FORBIDDEN;
                break;
            case "error":
                dispositionStatus = DispositionStatus.ERROR;
                break;
            case "delivered":
                dispositionStatus = DispositionStatus.SUCCESS;
                break;
            default:
                dispositionStatus = DispositionStatus.INVALID;
                break;
        }
        return dispositionStatus;
    }

    private DispositionStatus setDisplayNotificationStatus(XmlPullParser parser) {
        DispositionStatus dispositionStatus;
        // The display vocabulary has no "failed" value; "displayed" is the success value.
        switch (parser.getName()) {
            case "forbidden":
                dispositionStatus = DispositionStatus.FORBIDDEN;
                break;
            case "error":
                dispositionStatus = DispositionStatus.ERROR;
                break;
            case "displayed":
                dispositionStatus = DispositionStatus.SUCCESS;
                break;
            default:
                dispositionStatus = DispositionStatus.INVALID;
                break;
        }
        return dispositionStatus;
    }

    private DispositionStatus setProcessingNotificationStatus(XmlPullParser parser) {
        DispositionStatus dispositionStatus;
        // Only this vocabulary has STORED. "processed" means success.
        switch (parser.getName()) {
            case "stored":
                dispositionStatus = DispositionStatus.STORED;
                break;
            case "forbidden":
                dispositionStatus = DispositionStatus.FORBIDDEN;
                break;
            case "error":
                dispositionStatus = DispositionStatus.ERROR;
                break;
            case "processed":
                dispositionStatus = DispositionStatus.SUCCESS;
                break;
            default:
                dispositionStatus = DispositionStatus.INVALID;
                break;
        }
        return dispositionStatus;
    }

    /**
     * Returns text only when the event immediately after the start tag is TEXT. An empty element
     * such as <datetime/> returns "", not null.
     */
    private String readNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
        }
        return result;
    }


    /**
     * Reads the full payload into one buffer with a single read call. The size is cast to int, so
     * it must fit in an int.
     */
    private InputStream convertData(SeekableByteChannel msrpMessagePayload) {
        try {
            ByteBuffer inputBuffer = ByteBuffer.allocate((int) msrpMessagePayload.size());
            msrpMessagePayload.read(inputBuffer);
            return new ByteArrayInputStream(inputBuffer.array());
        } catch (IOException ioException) {
            SLogger.err("[CONN][MSRP]", mSlotId, "convertData error", ioException);
        }
        // On an IOException, null is returned and the error has already been logged. parseXml then
        // passes null to XmlUtil.createParser.
        return null;
    }

    private int getSize(SeekableByteChannel channel) {
        try {
            return (int) channel.size();
        } catch (IOException ioException) {
            SLogger.err("[CONN][MSRP]", mSlotId, "getSize error", ioException);
        }
        // Returns 0 when the channel size cannot be read.
        return 0;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.MESSAGE_IMDN_XML;
    }

    @Override
    public int getContentSize() {
        return imdnContentSize;
    }

    @Override
    public String toString() {
        return "ImdnMessageData{" +
                "dispositionStatus=" + dispositionStatus +
                ", dispositionType=" + dispositionType +
                ", responseMessageId='" + responseMessageId + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", recipientUri='" + recipientUri + '\'' +
                "} " + super.toString();
    }

    @Override
    public void notify(IIncomingMsrpListener delegate) {
        delegate.onImdnMessage(this);
    }
}
