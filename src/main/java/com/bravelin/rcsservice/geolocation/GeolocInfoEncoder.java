/*
 * Turns a GeolocInfo into two forms: an XML rcsenvelope DOM for location push, and a geo URI
 * string for geolocation via SMS. The constructor prepares one empty DOM Document, and encode
 * fills that same Document and returns it rather than building a new one. Timestamps in the XML go
 * through rfc3999Formatter, while encodeGeoSMS works on the GeolocInfo alone.
 */
package com.bravelin.rcsservice.geolocation;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encodes geolocation push information as XML and as geo SMS text.
 */
public class GeolocInfoEncoder {
    private static final String TAG = "[GEOL]";
    private static final String LABEL_ENCODING = "UTF-8";

    /**
     * Created once in the constructor. encode builds every element through it and appends the
     * envelope as its root, so the caller gets back this instance.
     */
    private final Document mDoc;
    private DocumentBuilder mDocBuilder;

    public GeolocInfoEncoder() {

        SLogger.dbg(TAG, -1, "Constructor");
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            mDocBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        //create empty Document
        mDoc = mDocBuilder.newDocument();
    }

    /**
     * Builds the rcsenvelope document; shape type 1 is a point, 2 is a circle.
     */
    public Document encode(GeolocInfo geolocInfo, int shapeType) {
        if (geolocInfo == null) {
            SLogger.err(TAG, -1 /*slotId*/, "encode geolocInfo is null",
                    LoggerTopic.ABNORMAL_EVENT);
            return null;
        }
        SLogger.dbg(TAG, -1 /*slotId*/, "encode, geolocInfo: " + geolocInfo.getEntity()
                + ", shapeType: " + shapeType, LoggerTopic.MODULE);
        // Sets the standalone flag that appears in the XML declaration when the document is
        // serialized.
        mDoc.setXmlStandalone(true);

        Element rcsEnvelope = mDoc.createElementNS(geolocInfo.getXmlns(), "rcsenvelope");
        rcsEnvelope.setAttribute("entity", geolocInfo.getEntity());
        rcsEnvelope.setAttribute("xmlns:rpid", geolocInfo.getRpid());
        rcsEnvelope.setAttribute("xmlns:gp", geolocInfo.getGp());
        rcsEnvelope.setAttribute("xmlns:gml", geolocInfo.getGml());
        rcsEnvelope.setAttribute("xmlns:gs", geolocInfo.getGs());

        Element pushLocation = mDoc.createElement("rcspushlocation");

        if (geolocInfo.getID() != null) {
            pushLocation.setAttribute("id", geolocInfo.getID());
        }

        if (geolocInfo.getLabel() != null) {
            pushLocation.setAttribute("label", geolocInfo.getLabel());
        }

        // -1 marks an absent offset. The element is created either way but attached only when the
        // offset is set, and it gets its until attribute only when that value is also not -1.
        Element timeOffset = mDoc.createElement("rpid:time-offset");
        int offsetMilliSecond = geolocInfo.getTimeOffset();
        if (offsetMilliSecond != -1) {
            timeOffset.setTextContent(Integer.toString(offsetMilliSecond));
            long until = geolocInfo.getTimeOffsetUntil();
            if (until != -1) {
                timeOffset.setAttribute("rpid:until", rfc3999Formatter(until));
            }
            pushLocation.appendChild(timeOffset);
        }

        Element placeType = mDoc.createElement("rpid:place-type");
        // The place type is written only when its until time is set; without an until value the
        // element is dropped even if a place type exists.
        long until = geolocInfo.getPlaceTypeUntil();
        if (until != -1) {
            placeType.setAttribute("rpid:until", rfc3999Formatter(until));
            placeType.setTextContent(geolocInfo.getPlaceType());
            pushLocation.appendChild(placeType);
        }

        Element geopriv = mDoc.createElement("gp:geopriv");
        Element locationInfo = mDoc.createElement("gp:location-info");

        // Latitude comes first, then longitude, separated by one space, as the gml:pos text. This
        // element is placed under whichever shape is chosen below.
        String pos = geolocInfo.getLatitude() + " " + geolocInfo.getLongitude();
        float radius = geolocInfo.getRadius();

        Element gmlPos = mDoc.createElement("gml:pos");
        gmlPos.setTextContent(pos);

        // add shape info
        switch (shapeType) {
            case GeolocInfo.Shape.POINT:
                Element gsPoint = mDoc.createElement("gs:Point");
                gsPoint.setAttribute("srsName", "urn:ogc:def:crs:EPSG::4326");
                gsPoint.appendChild(gmlPos);
                locationInfo.appendChild(gsPoint);
                break;
            case GeolocInfo.Shape.CIRCLE:
                Element gsCircle = mDoc.createElement("gs:Circle");
                gsCircle.setAttribute("srsName", "urn:ogc:def:crs:EPSG::4326");
                gsCircle.appendChild(gmlPos);
                Element gsRadius = mDoc.createElement("gs:radius");
                // uom="urn:ogc:def:uom:EPSG::9001" denotes the metre
                gsRadius.setAttribute("uom", "urn:ogc:def:uom:EPSG::9001");
                // The radius text comes from Float.toString, so a radius of 10 is written as
                // "10.0".
                gsRadius.setTextContent(Float.toString(radius));

                gsCircle.appendChild(gsRadius);
                locationInfo.appendChild(gsCircle);
                break;
            // Any shape other than point or circle returns null here, before the envelope is
            // appended, so the document gets no root element from this call.
            default:
                SLogger.err(TAG, -1 /*slotId*/, "Not supporting Geodetic shape");
                return null;
        }
        geopriv.appendChild(locationInfo);

        Element usageRules = mDoc.createElement("gp:usage-rules");
        Element retentionExpires = mDoc.createElement("gp:retention-expiry");
        retentionExpires.setTextContent(rfc3999Formatter(geolocInfo.getExpiration()));
        usageRules.appendChild(retentionExpires);
        geopriv.appendChild(usageRules);
        pushLocation.appendChild(geopriv);

        Element timeStamp = mDoc.createElement("timestamp");
        timeStamp.setTextContent(rfc3999Formatter(geolocInfo.getTimeStamp()));
        pushLocation.appendChild(timeStamp);
        rcsEnvelope.appendChild(pushLocation);

        // The envelope becomes the document root only here, after every child has been attached.
        mDoc.appendChild(rcsEnvelope);

        return mDoc;
    }

    /**
     * The forms of the text are based on RFC 3339, a profile of ISO 8601.
     */
    private String rfc3999Formatter(long millisecond) {
        SLogger.dbg(TAG, -1/*slotId*/, "rfc3999Formatter, millisecond: " + millisecond);
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
        // uses the JVM default time zone and keeps whole seconds only. XXX writes the zone offset
        // as, for example, "+09:00", or as "Z" when the offset is zero.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

        return dateFormat.format(new Date(millisecond));

    }

    /**
     * Builds the geo URI text used for geolocation via SMS.
     */
    public String encodeGeoSMS(GeolocInfo geolocInfo) {
        if (geolocInfo == null) {
            SLogger.err(TAG, -1 /*slotId*/, "geolocInfo is null", LoggerTopic.ABNORMAL_EVENT);
            return null;
        }
        SLogger.dbg(TAG, -1 /*slotId*/, "encodeGeoSMS, geolocInfo: " + geolocInfo.getEntity());
        // Locale.US forces a dot as the decimal separator whatever the device locale is. %.7f pads
        // or rounds to seven decimals, so a latitude of 48.8566 is written as "48.8566000".
        StringBuilder geoSMS = new StringBuilder(
                String.format(Locale.US, "geo:%.7f,%.7f",
                        geolocInfo.getLatitude(), geolocInfo.getLongitude()));

        // The uncertainty parameter u carries the radius rounded to one decimal, so 12.34 becomes
        // "u=12.3".
        geoSMS.append(String.format(Locale.US, ";u=%.1f", geolocInfo.getRadius()));

        // The label parameter is added only when a label exists. URLEncoder turns a literal plus
        // sign into %2B before the replacement, so only the pluses that stood for spaces become
        // %20.
        if (geolocInfo.getLabel() != null) {
            // the label is UTF-8 and percent encoded
            try {
                // The label is trimmed first. Spaces are percent encoded, so "My place" becomes
                // "My%20place".
                geoSMS.append(";rcs-l=")
                        .append(URLEncoder.encode(geolocInfo.getLabel().trim(), LABEL_ENCODING)
                                .replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return geoSMS.toString();
    }
}
