/*
 * Parses an XML response held for one slot and extracts the text of the first Command-ID element
 * and the first result element anywhere under the root. The caller constructs it, calls
 * decodeResponse once, and then reads the two getters. Any failure is logged and swallowed, so
 * values not yet reached stay empty strings.
 */
package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PrivacyCommandResponseDecoder {
    private static final String TAG = "[MAAP]";
    private static final String COMMAND_ID_TAG = "Command-ID";

    private static final String ALIAS_ELEMENT_ID = "AM";

    private static final String RESULT_TAG = "result";
    /**
     * Both values start empty and only change when decodeResponse reaches the matching assignment.
     */
    private String mCommandId = "";
    private String mResult = "";
    private final String mXmlString;
    private final int mSlotId;

    /**
     * Only stores the input; a null string is accepted here and handled when decoding.
     */
    public PrivacyCommandResponseDecoder(int slotId, String xmlString) {
        SLogger.dbg(TAG, slotId, "Constructor, slotId: " + slotId + ", xmlString: " + xmlString);
        mSlotId = slotId;
        mXmlString = xmlString;
    }

    public void decodeResponse() {
        SLogger.dbg(TAG, mSlotId, "decodeResponse");
        try {
            SLogger.dbg(TAG, mSlotId, "decodeResponse, xml string: " + mXmlString);
            // Throwing here routes null input into the shared catch, so both values stay empty.
            if (mXmlString == null) {
                throw new NullPointerException("xml string is null");
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The response comes from the network, so DTDs and entities are not honoured
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Not every parser knows this feature; entity expansion is still disabled below
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(mXmlString));
            Document document = documentBuilder.parse(is);
            document.getDocumentElement().normalize();
            SLogger.dbg(TAG, mSlotId, "decodeResponse, Root element : "
                    + document.getDocumentElement().getNodeName());
            Element rootElement = document.getDocumentElement();
            // getElementsByTagName matches descendants at any depth in document order, so item(0)
            // is the first match. With no match item(0) returns null and getTextContent throws a
            // NullPointerException, which the catch absorbs.
            NodeList commandIdNodes = rootElement.getElementsByTagName(COMMAND_ID_TAG);
            Node commandNode = commandIdNodes.item(0);
            mCommandId = commandNode.getTextContent();
            // If Command-ID was found but result is missing, mCommandId keeps its parsed text
            // while mResult stays empty.
            NodeList resultList = rootElement.getElementsByTagName(RESULT_TAG);
            Node resultNode = resultList.item(0);
            mResult = resultNode.getTextContent();
        } catch (NullPointerException|IOException|ParserConfigurationException|
                SAXException|DOMException e) {
            // The caller gets no error signal, so an empty getter value is the only sign of
            // failure.
            e.printStackTrace();
        }
    }

    public String getCommandId() {
        SLogger.dbg(TAG, mSlotId, "getCommandId, mCommandId: " + mCommandId);

        return mCommandId;
    }

    public String getResult() {
        SLogger.dbg(TAG, mSlotId, "getResult, mResult: " + mResult);

        return mResult;
    }

}
