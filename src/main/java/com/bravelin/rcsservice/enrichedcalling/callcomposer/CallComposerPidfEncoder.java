/*
 * Builds a PIDF-LO presence document for one location and returns it as an XML string. The
 * constructor prepares an empty DOM document. encode nests presence, dm:person, gp:geopriv and
 * gp:location-info, holding either a gs:Point or a gs:Circle with a radius, next to an empty
 * gp:usage-rules element. A default Transformer then serializes the document. The entity, the
 * person id and the location come only from the constructor.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.location.Location;

import com.bravelin.rcsservice.log.SLogger;

import java.io.StringWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CallComposerPidfEncoder {
    private final String TAG = "[GSMA][CPSR]";
    private final String mEntity;
    private final String mPersonId;
    private final Location mLocation;
    private final Document mDoc;
    private DocumentBuilder mDocBuilder = null;
    // Pidf XML Namespace
    static final String XMLNS = "urn:ietf:params:xml:ns:pidf";
    static final String DM = "urn:ietf:params:xml:ns:pidf:data-model";
    static final String GP = "urn:ietf:params:xml:ns:pidf:geopriv10";
    static final String GS = "http://www.opengis.net/pidflo/1.0";
    static final String GML = "http://www.opengis.net/gml";
    static final String PRESENCE = "presence";
    static final String DM_PERSON = "dm:person";
    static final String GML_POS = "gml:pos";
    static final String GS_POINT = "gs:Point";
    static final String GS_CIRCLE = "gs:Circle";
    static final String GS_RADIUS = "gs:radius";
    static final String UOM = "uom";
    static final String GP_GEOPRIV = "gp:geopriv";
    static final String GP_LOCATION_INFO = "gp:location-info";
    static final String GP_USAGE_RULES = "gp:usage-rules";
    /**
     * Unit-of-measure URN written on gs:radius.
     */
    static final String RADIUS_UOM = "urn:ogc:def:uom:EPSG::9001";
    static final String SRSNAME = "srsName";
    /**
     * Coordinate reference system URN written as srsName on both the point and the circle.
     */
    static final String SRSVALUE = "urn:ogc:def:crs:EPSG::4326";

    static final String XMLNS_GP = "xmlns:gp";
    static final String XMLNS_DM = "xmlns:dm";
    static final String XMLNS_GML = "xmlns:gml";
    static final String XMLNS_GS = "xmlns:gs";

    static final String PERSON_ID = "id";
    static final String ENTITY = "entity";

    public CallComposerPidfEncoder(int slotId, String entity, String personId, Location location) {
        mEntity = entity;
        mPersonId = personId;
        mLocation = location;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            mDocBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            SLogger.dbg(TAG, slotId, "run, Exception on parsing document", e);
            e.printStackTrace();
        }
        mDoc = mDocBuilder.newDocument();
    }

    /**
     * Shape.POINT writes a point and Shape.CIRCLE a circle whose radius is the accuracy. Any other
     * value returns null. The root is appended to mDoc on every call, and a DOM document takes
     * only one root element, so each instance can encode only once.
     */
    public String encode(int shape) {
        mDoc.setXmlStandalone(true);
        // Only the root is created with a namespace. The child elements use createElement with
        // prefixed names, and their prefixes resolve through the xmlns attributes written on the
        // root.
        Element presenceElement = mDoc.createElementNS(XMLNS, PRESENCE);
        presenceElement.setAttribute(XMLNS_DM, DM);
        presenceElement.setAttribute(XMLNS_GP, GP);
        presenceElement.setAttribute(XMLNS_GML, GML);
        presenceElement.setAttribute(XMLNS_GS, GS);
        presenceElement.setAttribute(ENTITY, mEntity);

        Element dmPersonElement = mDoc.createElement(DM_PERSON);
        dmPersonElement.setAttribute(PERSON_ID, mPersonId);
        Element gpGeoprivElement = mDoc.createElement(GP_GEOPRIV);

        Element locationInfoElement = mDoc.createElement(GP_LOCATION_INFO);
        // pos
        String pos = String.format(Locale.US, "%.6f", mLocation.getLatitude()) + " " +
                String.format(Locale.US, "%.6f", mLocation.getLongitude());
        Element posElement = mDoc.createElement(GML_POS);
        posElement.setTextContent(pos);

        switch (shape) {
            case CallComposerGeoLocation.Shape.POINT:
                // Publishing Location Coordinates only
                // Point
                Element pointElement = mDoc.createElement(GS_POINT);
                pointElement.setAttribute(SRSNAME, SRSVALUE);
                pointElement.appendChild(posElement);
                locationInfoElement.appendChild(pointElement);
                break;
            case CallComposerGeoLocation.Shape.CIRCLE:
                // Publishing Location Coordinates and Accuracy
                    // Circle
                Element circleElement = mDoc.createElement(GS_CIRCLE);
                circleElement.setAttribute(SRSNAME, SRSVALUE);
                circleElement.appendChild(posElement);
                // radius
                Element radiusElement = mDoc.createElement(GS_RADIUS);
                radiusElement.setAttribute(UOM, RADIUS_UOM);
                // The cast truncates the accuracy, so 12.7 is written as "12".
                radiusElement.setTextContent(Integer.toString((int)mLocation.getAccuracy()));
                circleElement.appendChild(radiusElement);
                locationInfoElement.appendChild(circleElement);
                break;
            default:
                // Returns before anything is appended to mDoc, so an unknown shape leaves the
                // document empty.
                return null;
        }
        gpGeoprivElement.appendChild(locationInfoElement);
        Element usageRulesElement = mDoc.createElement(GP_USAGE_RULES);
        gpGeoprivElement.appendChild(usageRulesElement);

        dmPersonElement.appendChild(gpGeoprivElement);
        presenceElement.appendChild(dmPersonElement);
        // The root is attached only after the whole subtree is built.
        mDoc.appendChild(presenceElement);
        // Convert the document to string
        StringWriter sw;
        try {
            // Convert the document to string
            sw = new StringWriter();
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            // Identity transform with no output properties set, so the result is one unindented
            // string.
            transformer.transform(new DOMSource(mDoc), new StreamResult(sw));
            // The slot id is not kept as a field, so the log uses 0 here.
            SLogger.dbg(TAG, 0, "encode: " + sw.toString());
        } catch (TransformerException e) {
            SLogger.dbg(TAG, 0, "Exception:" + e);
            e.printStackTrace();
            // A serialization failure also returns null, so callers get null both for this and for
            // an unknown shape.
            return null;
        }
        return sw.toString();
    }
}
