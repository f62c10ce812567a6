/*
 * Turns the body of a received isComposing MSRP packet into fields. The constructor records the
 * body's byte size and then calls parseXml, which reads the whole channel into memory and walks it
 * as UTF-8 with a namespace-aware pull parser. readIsComposing collects the texts of the state,
 * contentType and refresh elements, and assignParsedXmlData stores them. Parse and read errors are
 * logged rather than thrown, so construction completes even if some fields stay null or at their
 * defaults. notify hands the finished instance to the listener's isComposing callback.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage;

import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.CpimData;
import com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder.MsrpData;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IIncomingMsrpListener;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Contains MsrpData, CpimData and the parsed isComposing data of a received Msrp packet with
 * isComposing content-type.
 */
public class IsComposingMessageData extends MsrpMessageData {

    /**
     * Content type named inside the XML body. getContentType, by contrast, always reports the
     * isComposing type of the packet itself.
     */
    public ContentType contentType;
    /**
     * Refresh value from the body, or -1 when the element is absent.
     */
    public int refresh;
    public String state;
    /**
     * Body size in bytes, read from the channel before parsing and returned by getContentSize; it
     * is 0 if the size could not be read.
     */
    public int isComposingContentSize;

    public IsComposingMessageData(int slotId, SeekableByteChannel data, MsrpData msrpData,
            CpimData cpimData) {
        super(slotId, msrpData, cpimData, null);
        SLogger.dbg("[CONN][MSRP]", mSlotId, "Constructor");
        isComposingContentSize = getSize(data);
        parseXml(data);
    }

    public void parseXml(SeekableByteChannel data) {
        InputStream stream = convertData(data);
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(stream, EncodingFormat.UTF8.getEncodingFormatString());
            readIsComposing(parser);
        } catch (XmlPullParserException | IOException e) {
            SLogger.err("[CONN][MSRP]", mSlotId, "Parsing XML error", e);
        }
    }

    private void readIsComposing(XmlPullParser parser) throws XmlPullParserException, IOException {
        String state = null;
        String contentType = null;
        String refresh = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Names are lower-cased with Locale.US, so "contentType" and "ContentType" both
                // match "contenttype". Because the parser is namespace-aware, getName gives the
                // local name without a prefix. Other elements are ignored, and if an element
                // repeats, the last one wins.
                switch (parser.getName().toLowerCase(Locale.US)) {
                    case "state":
                        state = readNode(parser);
                        break;
                    case "contenttype":
                        contentType = readNode(parser);
                        break;
                    case "refresh":
                        refresh = readNode(parser);
                        break;
                }
            }
            eventType = parser.next();
        }
        // This runs after the loop whatever was found, so any missing element reaches it as null.
        assignParsedXmlData(state, contentType, refresh);
    }

    /**
     * Advances the parser by one event and returns that event's text, for example "active" for
     * <state>active</state>. If the next event is not text, such as the end tag of an empty
     * element or a child's start tag, it returns "".
     */
    private String readNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
        }
        return text;
    }

    private void assignParsedXmlData(String state, String contentType, String refresh) {
        this.state = state;
        this.contentType = ContentType.fromString(contentType);
        // Example: <refresh>60</refresh> gives 60 and a missing refresh element gives -1. A value
        // like "abc" fails parsing, so refresh keeps its prior value, which is 0 when reached from
        // the constructor.
        if (refresh == null) {
            this.refresh = -1;
        } else {
            try {
                this.refresh = Integer.parseInt(refresh);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private InputStream convertData(SeekableByteChannel data) {
        ByteBuffer content = null;
        try {
            // The buffer is sized to the channel's full size, cast to int, and filled by one read
            // from the channel's current position. Its backing array becomes the parser's input.
            content = ByteBuffer.allocate((int) data.size());
            data.read(content);
        } catch (IOException e) {
            SLogger.err("[CONN][MSRP]", mSlotId, "convertData error", e);
            return null;
        }
        return new ByteArrayInputStream(content.array());
    }

    private int getSize(SeekableByteChannel data) {
        int size = 0;
        try {
            size = (int) data.size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APPLICATION_IM_ISCOMPOSING_XML;
    }

    @Override
    public int getContentSize() {
        return isComposingContentSize;
    }

    @Override
    public String toString() {
        return "IsComposingMessageData{" +
                "state='" + state + '\'' +
                ", contentType=" + contentType +
                ", refresh=" + refresh +
                "} " + super.toString();
    }

    /**
     * Double dispatch: the listener gets the concrete type through onIsComposingMessage without
     * any casting.
     */
    @Override
    public void notify(IIncomingMsrpListener listener) {
        listener.onIsComposingMessage(this);
    }
}
