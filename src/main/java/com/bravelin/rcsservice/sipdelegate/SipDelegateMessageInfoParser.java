package com.bravelin.rcsservice.sipdelegate;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/*
 *
 *  SipDelegateMessageInfoParser handles SIPD feature tag header parsing.
 *  Retrieves the features from the headers of SIP messages, extracts single
 *  header values and parses the reason code of a SIP response start line.
 *
 */
public class SipDelegateMessageInfoParser {

    private final static String TAG = "[SIPD]";

    private final int mSlotId;
    private final SipDelegateProvisioningFeatures mFeatures;



    public SipDelegateMessageInfoParser(int slotId, SipDelegateProvisioningFeatures features) {
        this.mSlotId = slotId;
        this.mFeatures = features;
    }


    /**
     * Method is to retrieve the features(tags) from the message header section
     *
     * @param headerSection Headers of the SIP message in String format
     * @return list of features.
     */
    public List retrieveFeaturesFromSipMessage(String headerSection) {
        List features = new ArrayList();

        // Null or empty input gives an empty list rather than null.
        if (StringUtil.isEmpty(headerSection)) {
            SLogger.dbg(TAG, mSlotId, "retrieveFeaturesFromSipMessage, headerSection is null or empty, "
                    + "returning empty list", LoggerTopic.MODULE);
            return features;
        }

        // Fetch the features from the SIP message headers
        if (headerSection.contains("P-Preferred-Service:")) {
            String preferredService = parsePPreferredServiceHeader(headerSection);
            if (preferredService != null) {
                features.add(preferredService);
            }
        } else if (headerSection.contains("Accept-Contact:")) {
            features = parseContactHeader(headerSection, "Accept-Contact:");
        } else if (headerSection.startsWith("a:") || headerSection.contains("\na:")) {
            features = parseContactHeader(headerSection, "a:");
        } else if (headerSection.contains("Contact:")) {
            features = parseContactHeader(headerSection, "Contact:");
        } else {
            SLogger.dbg(TAG, mSlotId, "P-Preferred and Accept contact headers "
                    + "not present in header " + headerSection, LoggerTopic.MODULE);
        }

        return features;
    }

    /**
     * Method is to parse the SIP response message and to fetch the reason code
     *
     * @param startLine start line of SIP response message
     * @return extracted reason code.
     */
    protected int getReasonCode(String startLine) {

        // Empty input returns 0. A line not starting with SIP, or one without a parsable code,
        // returns -1, so callers can tell the two cases apart.
        if (StringUtil.isEmpty(startLine)) {
            SLogger.err(TAG, mSlotId, "startLine can't be null or empty");
            return 0;
        }

        if (!startLine.startsWith("SIP")) {
            SLogger.dbg(TAG, mSlotId, "Not Response line with reason Code, "
                    + "startLine " + startLine, LoggerTopic.MODULE);
            return -1;
        }

        try {
            String trimmedLine = startLine.trim();
            int index = trimmedLine.indexOf(" ");
            // The code is the three characters right after the first space. For "SIP/2.0 200 OK"
            // the space is at 7, so substring(8, 11) gives "200". The length check keeps substring
            // from throwing when fewer than three characters follow.
            if (index < 0 || index + 4 > trimmedLine.length()) {
                SLogger.dbg(TAG, mSlotId, "No reason code in startLine " + startLine,
                        LoggerTopic.MODULE);
                return -1;
            }
            int code = Integer.parseInt(trimmedLine.substring(index + 1, index + 4));
            SLogger.dbg(TAG, mSlotId, "getReasonCode : " + code);
            return code;
        } catch (NumberFormatException e) {
            SLogger.dbg(TAG, mSlotId, "Exception in number parsing "
                    + e.getMessage(), LoggerTopic.MODULE);
            return -1;
        }
    }

    /**
     * Returns the CSeq header value.
     *
     * @param headers to extract the CSeq header value from.
     */
    protected String getCSEQHeader(String headers) {
        if (StringUtil.isEmpty(headers)) {
            SLogger.err(TAG, mSlotId, "headers can't be null or empty");
            return null;
        }
        // "CSeq:" is 5 characters long, so the value starts right after the colon and runs to the
        // next CRLF or to the end of the text.
        int start = headers.indexOf("CSeq:");
        if (start < 0) {
            return null;
        }
        headers = extractHeaderValue(headers, start + 5);
        return headers.trim();
    }

    /**
     * Returns the text from start up to, but not including, the next CRLF. With no CRLF the rest
     * of the string is returned. Callers trim the result.
     */
    private static String extractHeaderValue(String headers, int start) {
        int end = headers.indexOf("\r\n", start);
        return end < 0 ? headers.substring(start) : headers.substring(start, end);
    }

    /**
     * Finds Call-ID case-insensitively. Locale.US keeps the lowercasing independent of the device
     * locale.
     */
    protected String getCallId(String headers) {
        if (StringUtil.isEmpty(headers)) {
            SLogger.err(TAG, mSlotId, "headers can't be null or empty");
            return null;
        }
        if (!headers.toLowerCase(Locale.US).contains("Call-ID:".toLowerCase(Locale.US))) {
            return null;
        }
        // The index comes from the lowercased copy and is used on the original string, and 8 is
        // the length of "Call-ID:". This lines up as long as lowercasing keeps the length, as it
        // does for ASCII text.
        headers = extractHeaderValue(headers,
                headers.toLowerCase(Locale.US).indexOf("Call-ID:".toLowerCase(Locale.US)) + 8);
        SLogger.dbg(TAG, mSlotId, "getCallIdHeader, header : " + headers);
        return headers.trim();
    }

    /**
     * Returns only the first Via header's value, or null when there is none.
     */
    protected String getViaHeader(String headers) {
        if (StringUtil.isEmpty(headers)) {
            SLogger.err(TAG, mSlotId, "headers can't be null or empty");
            return null;
        }
        int start = headers.indexOf("Via:");
        if (start < 0) {
            return null;
        }
        headers = extractHeaderValue(headers, start + 4);
        SLogger.dbg(TAG, mSlotId, "getViaHeader, header : " + headers);
        return headers.trim();
    }

    /**
     * Returns the branch id.
     *
     * @param headers to extract the branch id from.
     */
    protected String getBranchId(String headers) {
        // Empty input returns null, but a missing Via header returns an empty string.
        if (StringUtil.isEmpty(headers)) {
            SLogger.err(TAG, mSlotId, "headers can't be null or empty");
            return null;
        }
        headers = getViaHeader(headers);
        String branchId = "";
        if (headers == null) {
            return branchId;
        }
        // Splits the Via value on ';' and takes the first parameter starting with "branch". For
        // "SIP/2.0/UDP h;branch=abc" the result is "abc".
        StringTokenizer tokenizer = new StringTokenizer(headers, ";");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.startsWith("branch")) {
                branchId = token.replace("branch=", "");
                break;
            }
        }
        SLogger.dbg(TAG, mSlotId, "getBranchId, header : " + branchId);
        return branchId.trim();
    }

    /**
     * Extracts the headers part referred by headerSection and maps it with {@link
     * SipDelegateProvisioningFeatures#getAuthServices}. This method currently  supports only a
     * single authorization header.
     *
     * @param headerSection the header Section of the SIP Message.
     */
    protected String parsePPreferredServiceHeader(String headerSection) {
        if (StringUtil.isEmpty(headerSection)) {
            SLogger.err(TAG, mSlotId, "headerSection can't be null or empty");
            return null;
        }

        int start = headerSection.indexOf("P-Preferred-Service:");
        if (start < 0) {
            return null;
        }
        // 20 is the length of "P-Preferred-Service:". Only the first such header is read.
        headerSection = extractHeaderValue(headerSection, start + 20);

        // The trimmed header value is the lookup key into the provisioned auth services.
        String mappedCapability = mFeatures.getAuthServices().get(headerSection.trim());
        SLogger.dbg(TAG, mSlotId, "parsePPreferredServiceHeader, header : " + headerSection
                + " , mapped tag: " + mappedCapability);

        return mappedCapability;
    }

    /**
     * Extracts the feature tags from every occurrence of header in headerSection.
     *
     * @param headerSection the header Section of the SIP Message.
     * @param header        the header which needs to be parsed.
     */
    protected List parseContactHeader(String headerSection, String header) {
        List capabilities = new ArrayList();
        if (StringUtil.isEmpty(headerSection) || StringUtil.isEmpty(header)) {
            SLogger.dbg(TAG, mSlotId, "parseContactHeader, headerSection : " + headerSection
                    + ", header : " + header + ". Method's argument can't be null on empty. "
                    + "Returning empty list.", LoggerTopic.MODULE);
            return capabilities;
        }

        // Check if there are more than 1 'Contact'/'a' header sections in the incoming message.
        // Parse each of the 'Contact'/'a' header sections and consolidate a single list from all
        // those headers.
        int headerIndex = headerSection.indexOf(header);
        while (headerIndex >= 0) {
            String tag = extractHeaderValue(headerSection, headerIndex + header.length());
            tag = tag.trim();

            // Each comma-separated entry is kept as its own contact value; commas inside quotes
            // do not separate entries. For example, "<sip:a>;+x, <sip:b>;+y" gives two entries.
            if (tag.contains(",")) {
                SLogger.dbg(TAG, mSlotId, "Multiple tags present in the Header, tag : " + tag);
                // Multiple Capability present in the Header.
                String[] multipleCapabilities = splitOutsideQuotes(tag);

                for (String capability : multipleCapabilities) {
                    SLogger.dbg(TAG, mSlotId, "parseHeader, tag : " + capability);
                    capabilities.add(capability.trim());
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "Multiple tags not present in Header, tag : " + tag);
                capabilities.add(tag.trim());
            }

            headerIndex = headerSection.indexOf(header, headerIndex + 1);
        }

        return extractFeatureTagValues(capabilities);
    }

    /**
     * Splits value on commas that are not inside double quotes.
     */
    private static String[] splitOutsideQuotes(String value) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                parts.add(value.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(value.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * Keeps only the ';'-separated parameters that begin with '+', as they stand and untrimmed.
     * For "<sip:a>;+g.x;expires=60" the result is ["+g.x"]. A null list gives an empty list.
     */
    protected List extractFeatureTagValues(List featureTags) {
        List featureTagValues = new ArrayList();

        if (featureTags == null) {
            SLogger.dbg(TAG, mSlotId, "extractFeatureTagValues, featureTags is null, "
                    + "returning empty list", LoggerTopic.MODULE);
            return featureTagValues;
        }

        for (Object tag : featureTags) {
            // Elements must be Strings, or the cast throws ClassCastException.
            StringTokenizer tokenizer = new StringTokenizer((String) tag, ";");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.startsWith("+")) {
                    SLogger.dbg(TAG, mSlotId, "extractFeatureTagValues, adding tag : " + token);
                    featureTagValues.add(token);
                }
            }
        }
        return featureTagValues;
    }
}
