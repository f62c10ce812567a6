/*
 * Turns an auto-configuration HTTP response into an XML DOM, and formats the phone identifiers
 * sent in requests. parseConfigurationDocument needs either a chunked Transfer-Encoding or a
 * positive Content-Length, unwraps gzip bodies, and accepts only a document with exactly one
 * wap-provisioningdoc element; it reports every failure by throwing. formatMsisdn falls back to
 * the profile's contact URI when no MSISDN is given, then passes the value to extractMsisdn, which
 * strips a tel: or sip: scheme and adds a percent-encoded plus. toRootNetworkAccessIdentity builds
 * a percent-encoded NAI string from IMSI, MNC and MCC.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AutoConfOpsHelper {
    private static final String TAG = "[DEVP]";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_RETRY_AFTER = "Retry-After";
    public static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";

    /**
     * Returns the parsed DOM, or throws IllegalArgumentException for bad framing, a null stream, a
     * non-XML body or a non-provisioning document, and UnsupportedOperationException for a
     * non-gzip Content-Encoding.
     */
    public static Document parseConfigurationDocument(int phoneId, Map headerMap, InputStream inputStream)
            throws IllegalArgumentException, UnsupportedOperationException {
        String contentType = HeaderUtil.toHeaderString(headerMap, HEADER_CONTENT_TYPE);
        String encoding = HeaderUtil.toHeaderString(headerMap, HEADER_CONTENT_ENCODING);

        // Content-Length is only consulted when the body is not chunked, so a chunked response
        // passes with no length header at all.
        if (!(checkTransferEncoding(headerMap) || checkContentLength(headerMap))) {
            throw new IllegalArgumentException("Illegal state of content");
        }

        SLogger.dbg(TAG, phoneId, "Content-Type: " + contentType);
        InputStream is = inputStream;
        if (is == null) {
            throw new IllegalArgumentException("Entity is null");
        }
        // Any encoding value containing "gzip" is accepted, for example "x-gzip". GZIPInputStream
        // reads the gzip header when it is built, so a body that is not really gzip fails here
        // with IOException.
        if (encoding != null) {
            if (!encoding.contains("gzip")) {
                String errMsg = "Entity is encoded: " + encoding;
                throw new UnsupportedOperationException(errMsg);
            }
            try {
                is = new GZIPInputStream(is);
            } catch (IOException e) {
                throw new IllegalArgumentException("received entity from server is not actually encoded in gzip");
            }
        }

        Document document = XmlUtil.parse(phoneId, is);
        if (document == null) {
            throw new IllegalArgumentException("Entity is not xml document");
        }
        NodeList nodeList = document.getElementsByTagName("wap-provisioningdoc");
        // Both zero and two or more wap-provisioningdoc elements are rejected.
        if (nodeList == null || nodeList.getLength() != 1) {
            throw new IllegalArgumentException("This xml document is not configuration document");
        }

        return document;
    }

    private static boolean checkTransferEncoding(Map headerMap) {
        String value = HeaderUtil.toHeaderString(headerMap, HEADER_TRANSFER_ENCODING);
        return value != null && !value.isEmpty() && value.contains("chunked");
    }

    /**
     * Every failure becomes a logged false instead of an exception, so the caller raises its own
     * generic error. For example "512" gives true, while "0", "-3", "abc" or a missing header give
     * false.
     */
    private static boolean checkContentLength(Map headerMap) {
        String value = HeaderUtil.toHeaderString(headerMap, HEADER_CONTENT_LENGTH);

        try {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Content-Length is null or empty");
            }

            int len;
            try {
                len = Integer.parseInt(value);
                if (len <= 0) {
                    throw new IllegalArgumentException("Content-Length is equal and less than 0");
                }
                return true;
            } catch (NumberFormatException e) {
            }

            throw new IllegalArgumentException("Content-Length is not in valid number format");
        } catch (IllegalArgumentException e) {
            SLogger.dbg(TAG, -1, "isValidContentLength" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
        }

        return false;
    }

    /**
     * If msisdn is null or empty and the profile is not ready, the value stays null or empty, and
     * extractMsisdn returns it unchanged.
     */
    public static String formatMsisdn(Context context, int phoneId, String msisdn) {
        String decoedTelUri = msisdn;
        if (msisdn == null || msisdn.isEmpty()) {
            try {
                //Use p-associated-uri
                decoedTelUri = IRcsProfileManager.getInstance(context, phoneId).getProfile().getDeviceProvisioningRule().getMyContactUri();
                SLogger.vrb(TAG, phoneId, "formatMsisdn p-associated-uri:" + msisdn);
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, phoneId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            }
        }

        decoedTelUri = extractMsisdn(phoneId, decoedTelUri);

        SLogger.vrb(TAG, phoneId, "prepareMsisdn final msisdn: " + decoedTelUri);

        return decoedTelUri;
    }

    /**
     * Example: "tel:+15551234" becomes "+15551234" and then "%2B15551234"; "sip:15551234@host"
     * becomes "15551234" and then "%2B15551234". A sip: value must contain "@", because
     * substring(4, -1) throws. Values with other schemes are kept whole but still get the prefix.
     */
    private static String extractMsisdn(int phoneId, String rawMsisdn) {
        if (StringUtil.isEmpty(rawMsisdn)) {
            SLogger.dbg(TAG, phoneId, "msisdn is null", LoggerTopic.MODULE);
            return rawMsisdn;
        }

        if (rawMsisdn.startsWith("tel:")) {
            rawMsisdn = rawMsisdn.substring(4);
        } else if (rawMsisdn.startsWith("sip:")) {
            rawMsisdn = rawMsisdn.substring(4, rawMsisdn.indexOf("@"));
        } else {
            SLogger.dbg(TAG, phoneId, "unexpected schema of uri: " + rawMsisdn, LoggerTopic.MODULE);
        }

        final String ENCODED_ADDITION = "%2B";
        if (!rawMsisdn.startsWith(ENCODED_ADDITION)) {
            if (rawMsisdn.startsWith("+")) {
                // replace swaps every "+" in the string, not only the leading one.
                rawMsisdn = rawMsisdn.replace("+", ENCODED_ADDITION);
            } else {
                rawMsisdn = ENCODED_ADDITION + rawMsisdn;
            }
        }
        return rawMsisdn;
    }

    /**
     * "%40" is the percent-encoded "@". For example, imsi "001010123456789", mnc "01" and mcc
     * "001" give "0001010123456789%40nai.epc.mnc001.mcc001.3gppnetwork.org".
     */
    public static String toRootNetworkAccessIdentity(String imsi, String mnc, String mcc) {
        // A three-digit MNC is used as is. A null MNC also passes through and is concatenated as
        // "null".
        String realmMnc = (mnc != null && mnc.length() == 2) ? "0" + mnc : mnc;
        return "0" + imsi + "%40nai.epc.mnc" + realmMnc + ".mcc" + mcc + ".3gppnetwork.org";
    }
}
