/*
 * Parses a received call composer XML byte array into CallComposerData. The constructor wraps the
 * bytes in a stream. decodeCallComposerData parses that stream with DOCTYPE processing and entity
 * expansion turned off, takes the first rcscalldata element, and reads composer id, subject,
 * importance, location and picture through the private helpers. Absent or empty elements leave the
 * matching fields null, and the first decode reads the stream to its end.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.location.Location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CallComposerDecoding {

    private final InputStream mInputStream;

    public CallComposerDecoding(byte[] input) {
        mInputStream = new ByteArrayInputStream(input);
    }

    /**
     * Searches every descendant of element in document order and uses only the first match and its
     * first child node. So "<subject>Hi</subject>" gives "Hi", while "<subject></subject>" or a
     * missing tag gives null.
     */
    private String getNodeValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag);
        String textVal = null;
        if (nodeList != null && nodeList.item(0) != null
                && nodeList.item(0).getChildNodes().getLength() > 0) {
            textVal = nodeList.item(0).getChildNodes().item(0).getNodeValue();
        }
        return textVal;
    }

    /**
     * Returns the url attribute of the first picture element, or null when there is no picture
     * element or it has no url attribute.
     */
    private String getPictureUrl(Element element) {
        NodeList nodeList = element.getElementsByTagName(CallComposerConstant.PICTURE);
        String textVal = null;
        if (nodeList != null && nodeList.item(0) != null
                && nodeList.item(0).getAttributes() != null) {
            Node url = nodeList.item(0).getAttributes().getNamedItem(CallComposerConstant.URL);
            if (url != null) {
                textVal = url.getNodeValue();
            }
        }
        return textVal;
    }

    /**
     * Expects "geo:lat,long". For example, "geo:48.1,11.5" gives latitude 48.1 and longitude 11.5.
     * Null or malformed input gives a null location.
     */
    private Location getLocation(String locationRaw) {
        Location location = null;
        if (locationRaw != null) {
            location = new Location("");
            try {
                // Any input without a colon, or without a comma after it, such as "geo:48.1", hits
                // an index error and yields null. Non-numeric parts such as "geo:48.1,abc" yield
                // null through NumberFormatException.
                String[] latLong = locationRaw.split(":");
                String geo = latLong[1];
                String[] geoSplit = geo.split(",");
                location.setLatitude(Double.parseDouble(geoSplit[0]));
                location.setLongitude(Double.parseDouble(geoSplit[1]));
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                location = null;
            }
        }

        return location;
    }

    public CallComposerData decodeCallComposerData() throws NullPointerException,
            ParserConfigurationException, IOException, SAXException {

        CallComposerData callComposerData = new CallComposerData();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        /* Peer supplied XML: do not process DOCTYPE declarations or expand entities */
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser; entity expansion stays disabled below
        }
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(this.mInputStream);
        // Merges adjacent text nodes, so the single first child read by getNodeValue holds the
        // whole element text.
        doc.getDocumentElement().normalize();
        // Looks up by plain tag name and uses only the first rcscalldata element; every field
        // below is read from within it.
        Element element =
                (Element) doc.getElementsByTagName(CallComposerConstant.RCS_CALL_DATA).item(0);

        callComposerData.setComposerId(getNodeValue(CallComposerConstant.COMPOSER_ID, element));
        callComposerData.setSubject(getNodeValue(CallComposerConstant.SUBJECT, element));

        String importance = getNodeValue(CallComposerConstant.IMPORTANCE, element);
        if (importance != null) {
            callComposerData.setIsImportanceValid(true);
            // "1" means important, while "0" or any other text such as "true" is valid but not
            // important. When the element is absent, mIsImportant keeps its default of false.
            callComposerData.setIsImportant(importance.equals("1"));
        } else {
            callComposerData.setIsImportanceValid(false);
        }
        callComposerData.setLocation(getLocation(getNodeValue(CallComposerConstant.LOCATION, element)));
        callComposerData.setImageFqdn(getPictureUrl(element));

        return callComposerData;
    }

}
