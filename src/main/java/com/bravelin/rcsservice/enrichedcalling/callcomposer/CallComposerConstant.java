/*
 * Element and attribute names, plus the namespace, shared by the encoder and decoder of the call
 * composer XML, so both sides read and write the same tags.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

/**
 * Constants used in Call Composer
 */
public class CallComposerConstant {
    public static final String QUALIFIED_NAME = "rcsenvelope";
    public static final String XMLNS = "urn:gsma:params:xml:ns:rcs:rcs:calldata";
    public static final String RCS_CALL_DATA = "rcscalldata";
    public static final String SUBJECT = "subject";
    public static final String IMPORTANCE = "importance";
    /**
     * Used as the prefix of location text, which has the form "geo:lat,long".
     */
    public static final String GEO = "geo";
    public static final String LOCATION = "location";
    public static final String COMPOSER_ID = "composerid";
    public static final String PICTURE = "picture";
    public static final String URL = "url";

}
