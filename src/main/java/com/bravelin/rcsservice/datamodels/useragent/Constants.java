/*
 * Holds the 3GPP ICSI and IARI reference feature-tag names used in SIP headers.
 */
package com.bravelin.rcsservice.datamodels.useragent;

public class Constants {
    public static final String FT_ICSI = "+g.3gpp.icsi-ref";
    public static final String FT_IARI = "+g.3gpp.iari-ref";
}
