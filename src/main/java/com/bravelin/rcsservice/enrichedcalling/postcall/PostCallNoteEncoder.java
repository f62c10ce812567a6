/*
 * Builds the outgoing post-call note as an XML string: an rcsenvelope element in the calldata
 * namespace wrapping rcscalldata, which holds one note element with the text. The document is
 * built in the inherited mDoc using the inherited document builder, then serialized with a default
 * Transformer. A null or empty note, or a serialization failure, yields null.
 */
package com.bravelin.rcsservice.enrichedcalling.postcall;

import com.bravelin.rcsservice.datamodels.types.common.DocEncoderBase;
import com.bravelin.rcsservice.log.SLogger;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class PostCallNoteEncoder extends DocEncoderBase {
    private final String TAG = "[GSMA][PCAL]";
    private static final String XMLNS = "urn:gsma:params:xml:ns:rcs:rcs:calldata";
    private static final String QUALIFIED_NAME = "rcsenvelope";

    private static final String RCS_CALL_DATA = "rcscalldata";
    private static final String NOTE = "note";

    public PostCallNoteEncoder(int slotId) {
        super(slotId);

        SLogger.dbg(TAG, slotId, "Constructor");
    }

    /**
     * builds a CallData XML document and converts to String.
     *
     * @param note postcall text Message
     * @return string built using xml document
     */
    public String encodePostCallNote(String note) {
        SLogger.dbg(TAG, mSlotId, "encodePostCallNote for string: " + note);
        if (note != null && !note.isEmpty()) {
            // A new document replaces mDoc on every call, so elements from an earlier note are
            // never carried into this one.
            mDoc = mDocBuilder.newDocument();
            mDoc.setXmlStandalone(true);

            Element envelope = mDoc.createElementNS(XMLNS, QUALIFIED_NAME);

            Element rcscalldataElement = mDoc.createElement(RCS_CALL_DATA);

            Element noteElement = mDoc.createElement(NOTE);
            // The text is stored as a text node, so characters such as < or & are escaped during
            // serialization rather than read as markup.
            noteElement.setTextContent(note);
            rcscalldataElement.appendChild(noteElement);

            envelope.appendChild(rcscalldataElement);
            mDoc.appendChild(envelope);

            try {
                StringWriter writer = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(
                        new DOMSource(mDoc), new StreamResult(writer));
                return writer.toString();
            } catch (TransformerException e) {
                SLogger.dbg(TAG, mSlotId,"TransformerException : ", e);
            }
        } else {
            //Note is null or empty
            SLogger.err(TAG, mSlotId, "encodePostCallNote note is null");
        }

        // Reached for a null or empty note and after a TransformerException; callers must handle
        // null.
        return null;
    }

}
