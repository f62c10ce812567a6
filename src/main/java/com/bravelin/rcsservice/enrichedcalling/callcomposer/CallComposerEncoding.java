/*
 * Builds outgoing call composer XML and returns it as an indented string. Each encode call creates
 * an rcsenvelope root in the call data namespace, holding an rcscalldata element with subject,
 * importance, location, composer id and picture in that order. Optional parts are omitted when
 * null. One Document is created per instance and reused: every call swaps in a new root element,
 * so output never accumulates earlier data.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.location.Location;

import com.bravelin.rcsservice.log.SLogger;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class consist of writing API to create MSRP Data for sending to Peer.
 */
public class CallComposerEncoding {

    private final String TAG = "[GSMA][CPSR]";
    private final int mSlotId;
    /**
     * Reused across calls, so encodeCallComposerMsrpData must replace its single document element
     * rather than add another.
     */
    private final Document mDoc;
    private DocumentBuilder mDocBuilder;

    /**
     * Constructor for initializing values
     * @param slotId Slot Id
     */
    public CallComposerEncoding(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            mDocBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SLogger.dbg(TAG, slotId, "run, Exception on parsing document", e);
        }
        // root elements
        mDoc = mDocBuilder.newDocument();
    }

    /**
     * To create String from Document
     * @param doc Document from which String needs to be created
     * @return Complete string
     */
    private String getStringFromDoc(Document doc) {
        DOMSource domSource;
        StreamResult result;
        Transformer transformer;
        try {
            // Identity transform of the DOM tree, with two-space indentation set through the
            // Apache indent-amount property.
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            result = new StreamResult(new StringWriter());
            domSource = new DOMSource(doc);
        } catch (TransformerConfigurationException exception) {
            exception.printStackTrace();
            // Returns null only when no transformer can be created; that is the sole null result
            // of a non-null encode.
            return null;
        }
        try {
            transformer.transform(domSource, result);
        } catch (TransformerException exception) {
            exception.printStackTrace();
        }

        // Puts a line break after the XML declaration's "?>" so the root starts on its own line,
        // then trims surrounding whitespace.
        return result.getWriter().toString().replace("?>","?>\n").trim();
    }

    /**
     * To fetch string to be encoded in MSRP Data file before sending to peer
     * @param callComposerData Call composer data
     * @return Complete string for MSRP file
     */
    public String encodeCallComposerMsrpData(CallComposerData callComposerData) {
        SLogger.dbg(TAG, mSlotId, "encodeCallComposerMsrpData");

        // Returning here leaves mDoc untouched, so the previous document stays in place.
        if (callComposerData == null) {
            SLogger.dbg(TAG, mSlotId, "encodeCallComposerMsrpData callComposer Data is null");
            return null;
        }

        mDoc.setXmlStandalone(true);

        // Only the root is created with the namespace; the children below are created without one.
        Element root = mDoc.createElementNS(CallComposerConstant.XMLNS,
                CallComposerConstant.QUALIFIED_NAME);
        Element rcsCallData = mDoc.createElement(CallComposerConstant.RCS_CALL_DATA);

        String subject = callComposerData.getSubject();
        Element child;
        // A null subject omits the element, while an empty string still writes an empty subject
        // element.
        if (subject != null) {
            child = mDoc.createElement(CallComposerConstant.SUBJECT);
            child.setTextContent(subject);
            rcsCallData.appendChild(child);
        }

        /* Importance is always included, "0" unless marked important */
        child = mDoc.createElement(CallComposerConstant.IMPORTANCE);
        if (callComposerData.isImportant()) {
            child.setTextContent("1");
        } else {
            child.setTextContent("0");
        }
        rcsCallData.appendChild(child);

        Location loc = callComposerData.getLocation();

        // Writes Double string forms, e.g. latitude 48.1 and longitude 11.5 give "geo:48.1,11.5",
        // the same format CallComposerDecoding.getLocation parses. Accuracy and other Location
        // fields are not written.
        if (loc != null) {
            StringBuilder locationBuilder = new StringBuilder();
            locationBuilder.append(CallComposerConstant.GEO).append(':');
            locationBuilder.append(loc.getLatitude()).append(',').append(loc.getLongitude());

            child = mDoc.createElement(CallComposerConstant.LOCATION);
            child.setTextContent(locationBuilder.toString());
            rcsCallData.appendChild(child);
        }
        // Always written. A null composer id gives an element with no text, which the decoder
        // reads back as null.
        child = mDoc.createElement(CallComposerConstant.COMPOSER_ID);
        child.setTextContent(callComposerData.getComposerId());
        rcsCallData.appendChild(child);

        String fileServerUrl = callComposerData.getImageFqdn();
        if (fileServerUrl != null) {
            child = mDoc.createElement(CallComposerConstant.PICTURE);
            // The url goes in an attribute, not text, matching getPictureUrl on the receiving
            // side.
            child.setAttribute(CallComposerConstant.URL, fileServerUrl);
            rcsCallData.appendChild(child);
        }

        root.appendChild(rcsCallData);
        // A DOM Document allows one document element, so the root from a previous call is removed
        // before the new one is appended.
        if (mDoc.getDocumentElement() != null) {
            mDoc.removeChild(mDoc.getDocumentElement());
        }
        mDoc.appendChild(root);
        return getStringFromDoc(mDoc);
    }

}
