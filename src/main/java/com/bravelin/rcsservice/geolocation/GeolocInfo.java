/*
 * Holds one geolocation record (entity, label, latitude, longitude, radius, expiration and
 * creation time) plus optional PIDF extras such as place type, time offset and the namespace URIs
 * of a push-location payload. Both constructors stamp the creation time and default the expiration
 * to one day ahead. The decoder builds instances through the single-argument constructor and then
 * fills them with setters. getGeoloc, getGeoString and toString export the core fields in three
 * forms, and parse refills them from a comma-separated string.
 */
package com.bravelin.rcsservice.geolocation;

import com.garvivan.services.rcs.Geoloc;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Wrap Geolocation infomation
 */
public class GeolocInfo {

    /**
     * invalid value of the integer and the long parameter
     */
    public static final int INT_INVALID = -1;

    /**
     * Sentinel for unset long values: passing it as expiration to the six-argument constructor
     * selects the one-day default, and placeTypeUntil and timeOffsetUntil hold it until a setter
     * runs.
     */
    public static final long LONG_INVALID = -1;

    public static final String SRSNAME = "urn:ogc:def:crs:EPSG::4326";

    public static final String RADIUS_UOM = "urn:ogc:def:uom:EPSG::9001";

    private static final String TAG = "[GEOL]";

    /**
     * Geolocation parameters
     */
    private String entity;

    private String label;

    private double latitude;

    private double longitude;

    private float radius;

    /**
     * Milliseconds since the epoch, the same unit Calendar.getTimeInMillis yields in the
     * constructors.
     */
    private long expiration;

    /**
     * Creation time in epoch milliseconds unless replaced through setTimeStamp.
     */
    private long timeStamp;

    /**
     * Push Geolocation additional parameters defined by PIDF
     */
    private String xmlns = "urn:gsma:params:xml:ns:rcs:rcs:geolocation";

    private String rpid = "urn:ietf:params:xml:ns:pidf:rpid";

    private String gp = "urn:ietf:params:xml:ns:pidf:geopriv10";

    private String gml = "http://www.opengis.net/gml";

    private String gs = "http://www.opengis.net/pidflo/1.0";

    /**
     * Stays null unless setID is called; the decoder copies it from the id attribute of
     * rcspushlocation.
     */
    private String ID = null;

    private String placeType = null;

    private long placeTypeUntil = LONG_INVALID;

    /**
     * Stays INT_INVALID unless a time offset is set, so callers can tell an absent offset from an
     * offset of 0.
     */
    private int timeOffset = INT_INVALID;

    private long timeOffsetUntil = LONG_INVALID;

    private String timeOffsetDescription = null;

    public GeolocInfo(String entity, String label, double latitude, double longitude, float radius,
            long expiration) {
        SLogger.dbg(TAG, INT_INVALID, "Constructor, entity: " + entity + ", label: " + label
                + ", latitude: " + latitude + ", longitude: " + longitude + ", radius: " + radius
                + ", expiration: " + expiration, LoggerTopic.MODULE);

        this.entity = entity;
        this.label = label;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;

        // Both times come from one Calendar reading: if now is 1000 ms, timeStamp is 1000 and the
        // default expiration is that instant plus one calendar day, which across a daylight-saving
        // change differs from 86,400,000 ms.
        Calendar now = Calendar.getInstance();
        timeStamp = now.getTimeInMillis();
        now.add(Calendar.DAY_OF_YEAR, 1); // Default value - 1 day
        // Any value other than LONG_INVALID, including 0 or a time already past, is kept as given.
        this.expiration = (expiration == LONG_INVALID) ? now.getTimeInMillis() :
                expiration;
    }

    /**
     * Leaves label null and latitude, longitude and radius at 0, so callers must fill them through
     * setters.
     */
    public GeolocInfo(String entity) {
        SLogger.dbg(TAG, INT_INVALID, "Constructor, entity: " + entity);

        this.entity = entity;

        Calendar now = Calendar.getInstance();
        timeStamp = now.getTimeInMillis();
        now.add(Calendar.DAY_OF_YEAR, 1); // Default value - 1 day
        this.expiration = now.getTimeInMillis();
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public long getPlaceTypeUntil() {
        return placeTypeUntil;
    }

    public void setPlaceTypeUntil(long placeTypeUntil) {
        this.placeTypeUntil = placeTypeUntil;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public long getTimeOffsetUntil() {
        return timeOffsetUntil;
    }

    public void setTimeOffsetUntil(long timeOffsetUntil) {
        this.timeOffsetUntil = timeOffsetUntil;
    }

    public String getTimeOffsetDescription() {
        return timeOffsetDescription;
    }

    public void setTimeOffsetDescription(String timeOffsetDescription) {
        this.timeOffsetDescription = timeOffsetDescription;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    public String getGp() {
        return gp;
    }

    public void setGp(String gp) {
        this.gp = gp;
    }

    public String getGml() {
        return gml;
    }

    public void setGml(String gml) {
        this.gml = gml;
    }

    public String getGs() {
        return gs;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public Geoloc getGeoloc() {
        // The radius is narrowed to long by truncation, so 10.9f becomes 10 and any radius between
        // 0 and 1 becomes 0.
        return new Geoloc(label, latitude, longitude, (long) radius, expiration);
    }

    public String getGeoString() {
        // Writes label, latitude, longitude, expiration and radius in that order, without the
        // entity and without escaping, so a label containing a comma yields extra fields.
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        sb.append(",");
        sb.append(latitude);
        sb.append(",");
        sb.append(longitude);
        sb.append(",");
        sb.append(expiration);
        sb.append(",");
        sb.append(radius);
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GeolocInfo{");
        sb.append("entity: '"); sb.append(entity); sb.append("'");
        sb.append(", label: '"); sb.append(label); sb.append("'");
        sb.append(", latitude: "); sb.append(latitude);
        sb.append(", longitude: "); sb.append(longitude);
        sb.append(", radius: "); sb.append(radius);
        sb.append(", expiration: "); sb.append(expiration);
        sb.append("}");
        return sb.toString();
    }

    public void parse(String geolocString) {
        SLogger.dbg(TAG, INT_INVALID, "parse, geolocString: " + geolocString);
        // Expects six tokens in the order entity, label, latitude, longitude, radius, expiration.
        // StringTokenizer skips empty tokens, so "a,,b" gives two tokens and later fields shift.
        // Fewer than six tokens throws NoSuchElementException and a malformed number throws
        // NumberFormatException, after earlier fields have already been overwritten.
        StringTokenizer st = new StringTokenizer(geolocString, ",");
        entity = st.nextToken();
        label = st.nextToken();
        latitude = Double.parseDouble(st.nextToken());
        longitude = Double.parseDouble(st.nextToken());
        radius = Float.parseFloat(st.nextToken());
        expiration = Long.parseLong(st.nextToken());
    }

    /**
     * Integer shape codes, with 0 standing for an unknown shape.
     */
    public static class Shape {
        public static final int UNKNOWN = 0;

        public static final int POINT = 1;

        public static final int CIRCLE = 2;
    }


}
