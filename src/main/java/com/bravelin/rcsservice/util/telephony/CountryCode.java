/*
 * Maps a mobile country and network code pair to a numeric country code, using a table read once
 * from an XML asset. The first lookup builds an instance whose constructor parses every "item"
 * element into a CountryCodeEntity in a shared static set. getCountryCode reads a slot's codes
 * from the telephony proxy and returns the result as text. setCountryCodeTable can replace the
 * table contents from outside.
 */
package com.bravelin.rcsservice.util.telephony;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CountryCode {
    public static final String RCS_COUNTRY_CODE = "CountryCode.xml";
    /**
     * Set on the first lookup; its only job is to make the constructor fill the static table once.
     */
    static CountryCode sMe;
    /**
     * Static and shared by all callers; lookups lock on it while iterating, as a synchronized set
     * requires.
     */
    private static final Set mCountryCodeTable = Collections.synchronizedSet(new HashSet());

    /**
     * Any failure, including a missing asset or a non-numeric attribute, is printed and stops
     * parsing; rows added before the failure stay in the table.
     */
    CountryCode(Context context) {
        try {
            Objects.requireNonNull(context);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();

            Document doc;
            try (var is = context.getAssets().open(RCS_COUNTRY_CODE)) {
                doc = builder.parse(is);
            }
            doc.getDocumentElement().normalize();

            NodeList list = doc.getElementsByTagName("item");
            for (int i = 0; i < list.getLength(); i++) {
                var node = list.item(i);
                var attributes = node.getAttributes();
                if (attributes != null) {
                    String iso = null;
                    // Numeric fields default to "0", so an item missing mcc, mnc or countryCode
                    // gets 0 there, while missing text fields stay null.
                    String mcc = "0";
                    String mnc = "0";
                    String country = null;
                    String countryCode = "0";
                    String network = null;

                    for (int j = 0; j < attributes.getLength(); j++) {
                        Node item = attributes.item(j);
                        String name = item.getNodeName();

                        switch (name) {
                            case "iso":
                                iso = item.getNodeValue();
                                break;
                            case "mcc":
                                mcc = item.getNodeValue();
                                break;
                            case "mnc":
                                mnc = item.getNodeValue();
                                break;
                            case "country":
                                country = item.getNodeValue();
                                break;
                            case "countryCode":
                                countryCode = item.getNodeValue();
                                break;
                            case "network":
                                network = item.getNodeValue();
                                break;
                        }
                    }

                    // Unknown attribute names are ignored; parseInt throws on non-numeric text,
                    // and the catch below then ends the whole loop.
                    mCountryCodeTable.add(new CountryCodeEntity(Integer.parseInt(mcc), Integer.parseInt(mnc), iso, country, Integer.parseInt(countryCode), network));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int getCountyCodeFromMccMnc(Context context, int mcc, int mnc) {
        // If setCountryCodeTable ran before this first lookup, the asset rows are added on top of
        // those entries.
        if(sMe == null) {
            sMe = new CountryCode(context);
        }

        synchronized (mCountryCodeTable) {
            Iterator iterator = mCountryCodeTable.iterator();
            while(iterator.hasNext()) {
                var entity = (CountryCodeEntity) iterator.next();
                if(entity != null) {
                    // The first matching row wins; with duplicate mcc and mnc pairs, which row
                    // comes first depends on HashSet order.
                    if (entity.mcc == mcc && entity.mnc == mnc) {
                        return entity.countryCode;
                    }
                }
            }
        }

        // No row has this mcc and mnc, or the table is empty.
        return -1;
    }

    public static String getCountryCode(Context context, int slotId) {
        var telephonyInfo = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(slotId);

        if (telephonyInfo == null) {
            // An empty string means no subscription profile; a profile with no matching row gives
            // "-1" instead.
            return "";
        }

        // parseInt throws if the profile's mcc or mnc is not numeric, and nothing here catches it.
        return String.valueOf(getCountyCodeFromMccMnc(context, Integer.parseInt(telephonyInfo.getMcc()), Integer.parseInt(telephonyInfo.getMnc())));
    }

    public static void setCountryCodeTable(Set countryCodeSet) {
        var set = mCountryCodeTable;
        // Clear then add, so entries from the asset or earlier calls do not remain.
        set.clear();
        set.addAll(countryCodeSet);
    }
}
