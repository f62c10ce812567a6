/*
 * Turns a push-location XML payload into a GeolocInfo. The constructor only prepares a
 * namespace-aware DocumentBuilderFactory and wraps the bytes in a stream. getGeolocInfo parses
 * that stream into a DOM and hands it to parseInternal. parseInternal reads the rcsenvelope
 * attributes, the rcspushlocation id and label, optional place-type and time-offset elements, the
 * location-info shape, the retention expiry and an optional timestamp. Date strings go through
 * parseRfc3339DateTime, which maps unparsable input to 0.
 */
package com.bravelin.rcsservice.geolocation;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Decode Push Geolocation payload to corresponding geolocation information
 */
public class GeolocInfoDecoder {

    private final DocumentBuilderFactory mFactory;

    /**
     * Wraps the payload; nothing reads it until getGeolocInfo parses it.
     */
    private final InputStream mInputSource;

    /**
     * Holds the document from the latest getGeolocInfo call.
     */
    private Document mDoc;

    private static final String TAG = "[GEOL]";

    public GeolocInfoDecoder(byte[] payload) {

        // Arrays.toString logs every payload byte as a decimal number, so this line grows with the
        // payload size.
        SLogger.dbg(TAG, GeolocInfo.INT_INVALID, "Constructor, payload: " + Arrays.toString(payload));

        mFactory = DocumentBuilderFactory.newInstance();
        // If not setNamespaceAware, the uri and localname value of NodeList will have no value
        // other than empty
        mFactory.setNamespaceAware(true);
        // Reject DOCTYPE declarations so that external entities cannot be resolved
        try {
            // If the parser implementation rejects this feature, the exception is only logged and
            // decoding proceeds with the factory's default DOCTYPE handling.
            mFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            SLogger.dbg(TAG, GeolocInfo.INT_INVALID, "DOCTYPE restriction not supported");
        }

        mInputSource = new ByteArrayInputStream(payload);
    }


    public GeolocInfo getGeolocInfo() {
        SLogger.dbg(TAG, GeolocInfo.INT_INVALID,"getGeolocInfo");
        // Convert XML document in rcs envelope format to plain data (GeolocInfo)
        try {
             // Parsing happens here rather than in the constructor, so malformed XML surfaces as a
             // null return from this method.
             mDoc = mFactory.newDocumentBuilder().parse(mInputSource);

        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            // Null means only that the XML could not be parsed; exceptions from parseInternal,
            // such as a missing required element, are not caught here and reach the caller.
            return null;
        }

        return parseInternal(mDoc);
    }

    /**
     * This is the core method fro decode xml document to Geolocation information in plain data
     */
    private GeolocInfo parseInternal(Document doc) {
        SLogger.dbg(TAG, GeolocInfo.INT_INVALID, "parseInternal, doc: " + doc.getDocumentURI());
        //Root element - rcsenvelope sample :
        // <?xml version="1.0" encoding="UTF-8"?>
        /*<rcsenvelope entity="file:bob@example.com" xmlns:rpid="urn:ietf:params:xml:ns:pidf:rpid"
        xmlns:gp="urn:ietf:params:xml:ns:pidf:geopriv10"
        xmlns:gml="http://www.opengis.net/gml"
        xmlns:gs="http://schemas.opengis.net/ols/1.1.0/geoShape.xsd"
        xmlns="urn:gsma:params:xml:ns:rcs:rcs:geolocation">*/
        NodeList rcsEnvelope = doc.getElementsByTagName("rcsenvelope");
        // The first rcsenvelope must exist and carry xmlns and entity attributes; if either is
        // absent, getNamedItem returns null and getNodeValue throws NullPointerException. The
        // other namespace declarations are optional and read through getAttributeValue.
        String xmlnsRcs =
                rcsEnvelope.item(0).getAttributes().getNamedItem("xmlns").getNodeValue();
        String xmlnsRpid =
                getAttributeValue(rcsEnvelope.item(0), "xmlns:rpid");
        String xmlnsGp =
                getAttributeValue(rcsEnvelope.item(0), "xmlns:gp");
        String xmlnsGml =
                getAttributeValue(rcsEnvelope.item(0), "xmlns:gml");
        String xmlnsGs =
                getAttributeValue(rcsEnvelope.item(0), "xmlns:gs");

        String entity =
                rcsEnvelope.item(0).getAttributes().getNamedItem("entity").getNodeValue();

        // The one-argument constructor supplies a one-day default expiration and a timestamp of
        // now, which the retention expiry and optional timestamp below overwrite. Namespace fields
        // keep their GeolocInfo defaults when the matching declaration is absent.
        GeolocInfo geolocInfo = new GeolocInfo(entity);
        if (xmlnsRcs != null) {
            geolocInfo.setXmlns(xmlnsRcs);
        }
        if (xmlnsRpid != null) {
            geolocInfo.setRpid(xmlnsRpid);
        }
        if (xmlnsGp != null) {
            geolocInfo.setGp(xmlnsGp);
        }
        if (xmlnsGml != null) {
            geolocInfo.setGml(xmlnsGml);
        }
        if (xmlnsGs != null) {
            geolocInfo.setGs(xmlnsGs);
        }

        //rcspushlocation attribute which are id and label
        // <rcspushlocation id="abcd1234" label="GoodFoodMexicanRestaurant">
        NodeList rcspushlocation = doc.getElementsByTagName("rcspushlocation");
        // rcspushlocation with both id and label is required in the same way as the envelope
        // attributes.
        String id =
                rcspushlocation.item(0).getAttributes().getNamedItem("id").getNodeValue();
        String label =
                rcspushlocation.item(0).getAttributes().getNamedItem("label").getNodeValue();

        geolocInfo.setID(id);
        geolocInfo.setLabel(label);

        //Optional rpid:place-type node
        // <rpid:place-type rpid:until=\"2013-03-02T13:11:00Z\">BUSINESS</rpid:place-type>
        NodeList placeType = doc.getElementsByTagName("rpid:place-type");
        // getElementsByTagName matches the literal qualified name, so the element is found only
        // when the payload uses the rpid prefix, and only the first match is read. When present it
        // must carry rpid:until.
        if (placeType.item(0) != null) {
            String placeTypeUntil =
                    placeType.item(0).getAttributes().getNamedItem("rpid:until")
                            .getNodeValue();
            geolocInfo.setPlaceTypeUntil(parseRfc3339DateTime(placeTypeUntil));
            Node placeTypeValue = placeType.item(0).getFirstChild();
            if (placeTypeValue != null) {
                // The place type is the first child's text, e.g. BUSINESS in the sample above.
                geolocInfo.setPlaceType(placeType.item(0).getFirstChild().getNodeValue());
            }
        }

        //Optional rpid:time-offset
        /*<rpid:time-offset 
        rpid:until=\"2013-03-02T13:11:00Z\">2<rpid:description>Late
        </rpid:time-offset>
        */
        NodeList timeOffset = doc.getElementsByTagName("rpid:time-offset");
        if (timeOffset.item(0) != null) {
            String timeOffsetUntil =
                    timeOffset.item(0).getAttributes().getNamedItem("rpid:until")
                            .getNodeValue();
            geolocInfo.setTimeOffsetUntil(parseRfc3339DateTime(timeOffsetUntil));

            Node timeOffsetValue = timeOffset.item(0).getFirstChild();

            if (timeOffsetValue != null) {
                String timeOffsetStringValue = timeOffsetValue.getNodeValue();
                if (timeOffsetStringValue != null) {
                    // The first child is the text before any nested description, so "2" gives 2;
                    // surrounding whitespace or non-digit text makes Integer.parseInt throw
                    // NumberFormatException.
                    geolocInfo.setTimeOffset(Integer.parseInt(timeOffsetStringValue));
                }

            }
        }

        // Geoloc information in gp:location-info
        // Assume the Geoloc information has value
        /*
        <gp:location-info>
        <gs:Circle srsName=\"urn:ogc:def:crs:EPSG::4326\">
        <gml:pos>1.234 5.678</gml:pos><gs:radius
                uom=\"urn:ogc:def:uom:EPSG::9001\">10.0
        </gs:radius></gs:Circle></gp:location-info>
        */
        // Verify if the gp:location-info have value
        if (doc.getElementsByTagName("gp:location-info").item(0) != null) {
            // Radius is only present for the circle shape

            if (doc.getElementsByTagName("gs:Circle").item(0) != null) {
                // The radius is read only when a gs:Circle exists; otherwise it keeps the
                // constructor default of 0. Inside a circle, gs:radius with a text child is
                // required.
                String radius =
                        doc.getElementsByTagName("gs:radius").item(0).getFirstChild()
                                .getNodeValue();
                geolocInfo.setRadius(Float.parseFloat(radius));
            }

            String latitudeAndLongitude =
                    doc.getElementsByTagName("gml:pos").item(0).getFirstChild().getNodeValue();
            // gml:pos holds latitude then longitude separated by spaces: "1.234 5.678" gives
            // latitude 1.234 and longitude 5.678.
            StringTokenizer st = new StringTokenizer(latitudeAndLongitude, " ");
            double latitude = Double.parseDouble(st.nextToken());
            double longitude = Double.parseDouble(st.nextToken());
            geolocInfo.setLatitude(latitude);
            geolocInfo.setLongitude(longitude);


        }


        // <gp:retention-expiry>2013-07-24T14:55:00Z</gp:retention-expiry>
        String retentionExpiry =
                doc.getElementsByTagName("gp:retention-expiry").item(0).getFirstChild()
                        .getNodeValue();
        // gp:retention-expiry is required; its text replaces the constructor's one-day default,
        // and an unparsable date leaves an expiration of 0.
        geolocInfo.setExpiration(parseRfc3339DateTime(retentionExpiry));

        //Optional timestamp
        // <timestamp>2013-01-24T17:11:47Z</timestamp>
        NodeList timestamp = doc.getElementsByTagName("timestamp");
        // Without a timestamp element, the creation time set by the constructor remains.
        if (timestamp.item(0) != null) {
            String timestampString = timestamp.item(0).getFirstChild().getNodeValue();
            geolocInfo.setTimeStamp(parseRfc3339DateTime(timestampString));
        }

        return geolocInfo;

    }


    private static String getAttributeValue(Node node, String name) {
        Node attr = node.getAttributes().getNamedItem(name);
        // Returns null instead of throwing when the attribute is missing, which lets the optional
        // namespace declarations fall back to defaults.
        return attr == null ? null : attr.getNodeValue();
    }

    private long parseRfc3339DateTime(String strDateTime) {

        SLogger.dbg(TAG, GeolocInfo.INT_INVALID, "parseRfc3339DateTime, strDateTime: " + strDateTime);

        SimpleDateFormat formatter;
        Date parsedDate = null;
        // the input format: 2 class of format
        // Offset to UTC (Z)
        // Offset to UTC (+HH:MM)
        try {
            // The XXX pattern accepts both Z and +HH:MM offsets but no fractional seconds:
            // "2013-07-24T14:55:00Z" parses, while "2013-07-24T14:55:00.5Z" fails.
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            parsedDate = formatter.parse(strDateTime);

        } catch (ParseException e) {
            SLogger.err(TAG, GeolocInfo.INT_INVALID, "geolocInfo is null", LoggerTopic.ABNORMAL_EVENT);
        }

        if (parsedDate == null) {
            // Failure yields 0, which is also the value for 1970-01-01T00:00:00Z.
            return 0;
        } else {
            return parsedDate.getTime();
        }

    }
}
