package com.bravelin.rcsservice.enrichedcalling.postcall;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses a received call data XML document and extracts the note text. The stream is consumed by
 * the first parse, so each decoder serves a single decodePostCallNote call.
 */
public class PostCallNoteDecoder {
    private final String TAG = "[GSMA][PCAL]";
    private final InputStream mInputStream;
    private final int mSlotId;
    private static final String RCS_CALL_DATA = "rcscalldata";
    private static final String NOTE = "note";

    public PostCallNoteDecoder(Context context, int slotId, byte[] data) {

        mSlotId = slotId;
        mInputStream = new ByteArrayInputStream(data);
    }

    /**
     * Returns the tag's value. If not found returns null.
     *
     * @param parent parent XML document element.
     * @return the value assigned to the tag.
     */
    private String getValue(Element parent) {

        // Matches note elements at any depth below parent, not only direct children. Only the
        // first match and its first child node are read.
        NodeList nl = parent.getElementsByTagName(NOTE);

        if (nl != null && nl.item(0) != null
                && nl.item(0).getChildNodes().getLength() > 0) {
            return nl.item(0).getChildNodes().item(0).getNodeValue();
        }

        return null;
    }

    /**
     * Decode Post Call Note
     * @return the value of the note tag, or null if it has none
     * @throws NullPointerException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public String decodePostCallNote() throws NullPointerException,
            IOException, ParserConfigurationException, SAXException {
        Document doc = null;
        String valueOfNoteTag = null;

        SLogger.dbg(TAG, mSlotId, "decodePostCallNote");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The note comes from the remote party, so DOCTYPE declarations are refused where supported
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            SLogger.dbg(TAG, mSlotId, "disallow-doctype-decl not supported");
        }
        DocumentBuilder db = factory.newDocumentBuilder();
        doc = db.parse(mInputStream);
        // Merges adjacent text nodes so that the note text sits in a single first child. CDATA
        // sections remain separate nodes.
        doc.getDocumentElement().normalize();

        NodeList nlOfRCSCallDataTag = doc.getElementsByTagName(RCS_CALL_DATA);
        // Without an rcscalldata element, item(0) is null and getValue throws
        // NullPointerException, which the caller catches.
        valueOfNoteTag = getValue((Element) nlOfRCSCallDataTag.item(0));
        return valueOfNoteTag;
    }
}
