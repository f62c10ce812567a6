/*
 * Turns a PIDF presence XML string into an Android Location. The string constructor wraps the text
 * as a byte stream, and decodePidf parses that stream with a namespace-aware DOM builder and keeps
 * the result in mDoc. It then reads the first location-info, circle radius and gml:pos elements by
 * their prefixed tag names. Latitude, longitude and accuracy are set only when a gp:location-info
 * element exists; otherwise the Location comes back with none of them set.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.location.Location;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CallComposerPidfDecoder {

    private final DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
    private InputStream mInputSource;
    private Document mDoc;

    public CallComposerPidfDecoder() {
        mDocumentBuilderFactory.setNamespaceAware(true);
    }

    /**
     * decodePidf reads from the stream set here; the no-argument constructor sets none.
     */
    public CallComposerPidfDecoder(String pidfValue) {
        this();
        // The text is encoded with the platform default charset.
        mInputSource = new ByteArrayInputStream(pidfValue.getBytes());
    }

    /**
     * Decode the PIDF document parsed
     *
     * @return The Android location set with the location information PIDF
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     */
    public Location decodePidf() throws ParserConfigurationException, IOException, SAXException {
        Location loc = new Location("");
        DocumentBuilder builder;
        builder = mDocumentBuilderFactory.newDocumentBuilder();
        mDoc = builder.parse(mInputSource);
        // Expects at least one presence element; item(0) is the first in document order.
        NodeList rootList = mDoc.getElementsByTagName("presence");
        String rootNs = getAttributeValue(rootList.item(0), "xmlns");
        String dm = getAttributeValue(rootList.item(0), "xmlns:dm");
        String gp = getAttributeValue(rootList.item(0), "xmlns:gp");
        String gml = getAttributeValue(rootList.item(0), "xmlns:gml");
        String gs = getAttributeValue(rootList.item(0), "xmlns:gs");
        String entity = getAttributeValue(rootList.item(0), "entity");
        // getElementsByTagName matches the literal qualified name, so the input must use exactly
        // the dm, gp, gs and gml prefixes.
        String dmPersonId = mDoc.getElementsByTagName("dm:person").item(0).getAttributes()
                .getNamedItem("id").getNodeValue();
        NodeList nds = mDoc.getElementsByTagName("gp:location-info");
        Node locationInfoNode = nds.item(0);
        if (locationInfoNode != null) {
            NodeList gsNds = mDoc.getElementsByTagName("gs:Circle");
            Node circleNode = gsNds.item(0);
            float radius = 0;
            // Accuracy is taken only from a circle shape, so other shapes leave it unset.
            if (circleNode != null) { // a circle type
                NodeList rNds = mDoc.getElementsByTagName("gs:radius");
                Node radiusNode = rNds.item(0);
                radius = Float.parseFloat(radiusNode.getFirstChild().getNodeValue());
                loc.setAccuracy(radius);
            }
            NodeList locNds = mDoc.getElementsByTagName("gml:pos");
            Node locN = locNds.item(0);
            String posStr = locN.getFirstChild().getNodeValue();

            // gml:pos holds latitude then longitude separated by a space: "48.85 2.35" gives
            // latitude 48.85 and longitude 2.35, and any further tokens are ignored.
            StringTokenizer st = new StringTokenizer(posStr, " ");
            String latStr = st.nextToken();
            String longStr = st.nextToken();
            double latitude = Double.parseDouble(latStr);
            double longitude = Double.parseDouble(longStr);
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
        }
        return loc;
    }

    /**
     * Returns null when the attribute is absent.
     */
    private static String getAttributeValue(Node node, String name) {
        Node attr = node.getAttributes().getNamedItem(name);
        return attr == null ? null : attr.getNodeValue();
    }
}
