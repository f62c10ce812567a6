/*
 * One row of the country code table: numeric mcc, mnc and countryCode, plus text fields that may
 * be null. Without equals or hashCode, the set keeps duplicate rows.
 */
package com.bravelin.rcsservice.util.telephony;

class CountryCodeEntity {
    int mcc;
    int mnc;
    String iso;
    String country;
    int countryCode;
    String network;

    CountryCodeEntity(int mccParam, int mncParam, String isoParam, String countryParam, int countryCodeParam, String networkParam) {
        mcc = mccParam;
        mnc = mncParam;
        iso = isoParam;
        country = countryParam;
        countryCode = countryCodeParam;
        network = networkParam;
    }
}
