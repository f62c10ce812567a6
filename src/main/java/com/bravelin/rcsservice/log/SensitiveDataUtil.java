/*
 * Masks sensitive values, such as phone numbers taken from SIP or tel URIs, before they reach
 * logs. Callers register raw values; each value is first trimmed to its sensitive core and then
 * stored in a shared map alongside its masked form. The two redact methods then read that map,
 * either rewriting log text or replacing an exception whose message contains a registered value.
 * Every access to the map is synchronized on the map itself.
 */
package com.bravelin.rcsservice.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SensitiveDataUtil {
    /**
     * Values shorter than this are masked completely; longer ones keep their last
     * PARTIAL_REVEAL_LENGTH characters.
     */
    private static final int PARTIAL_REVEAL_DECISION_THRESHOLD = 5;
    private static final int PARTIAL_REVEAL_LENGTH = 2;
    private static final String REDACT_SYMBOL = "*";
    private static final String[] NON_SENSITIVE_PREFIXES = new String[]{"sip:+", "sip:", "tel:+", "tel:"};
    private static final String[] NON_SENSITIVE_SUFFIX_HEADERS = new String[]{"@"};

    /**
     * Maps each raw value to its masked text.
     */
    private static final Map sSensitiveData = new HashMap();

    public static void clearSensitiveData() {
        synchronized (sSensitiveData) {
            sSensitiveData.clear();
        }
    }

    public static void addSensitiveData(String[] dataList) {
        if (dataList != null) {
            // The lock is held for the whole batch, and the inner call takes the same lock again,
            // which Java's reentrant monitors allow.
            synchronized (sSensitiveData) {
                for (String data : dataList) {
                    addSensitiveData(data);
                }
            }
        }
    }

    public static void addSensitiveData(String text) {
        String redactedText;
        text = parseActualSensitiveDataFromText(text);
        if (text != null && !text.isEmpty()) {
            synchronized (sSensitiveData) {
                if (!sSensitiveData.containsKey(text)) {
                    redactedText = getRedactedText(text);
                    sSensitiveData.put(text, redactedText);
                }
            }
        }
    }

    /**
     * Only the first matching prefix is removed, so "sip:+" must come before "sip:". For example,
     * "sip:+12345@host" becomes "12345@host" and then "12345".
     */
    private static String parseActualSensitiveDataFromText(String text) {
        String trimmedText;
        if (text == null || text.isEmpty()) {
            trimmedText = text;
        } else {
            trimmedText = text;
            for (String prefix : NON_SENSITIVE_PREFIXES) {
                if (trimmedText.startsWith(prefix)) {
                    trimmedText = trimmedText.substring(prefix.length());
                    break;
                }
            }
            for (String suffix : NON_SENSITIVE_SUFFIX_HEADERS) {
                int suffixIndex = trimmedText.indexOf(suffix);
                if (trimmedText.contains(suffix)) {
                    // Cuts the text at the first "@". A value that starts with "@" becomes empty,
                    // and addSensitiveData then ignores it.
                    return trimmedText.substring(0, suffixIndex);
                }
            }
        }
        return trimmedText;
    }

    private static String getRedactedText(String text) {
        if (text.length() < PARTIAL_REVEAL_DECISION_THRESHOLD) {
            return REDACT_SYMBOL.repeat(text.length());
        }
        // For example, "12345" becomes "***45", while "1234" becomes "****".
        return REDACT_SYMBOL.repeat(text.length() - PARTIAL_REVEAL_LENGTH) + text.substring(text.length() - PARTIAL_REVEAL_LENGTH);
    }

    static String redact(String msg) {
        if (msg == null) {
            return null;
        }
        synchronized (sSensitiveData) {
            String redactedMsg = msg;
            for (Map.Entry entry : (Set<Map.Entry>) sSensitiveData.entrySet()) {
                String sensitiveValue = (String) entry.getKey();
                String replacement = entry.getValue() == null ? "[sensitive_data]" : (String) entry.getValue();
                // Replacements run in HashMap iteration order, so overlapping values can mask one
                // another in any order.
                redactedMsg = redactedMsg.replace(sensitiveValue, replacement);
            }
            return redactedMsg;
        }
    }

    static Exception redact(Exception e) {
        if (e == null || e.getMessage() == null) {
            return e;
        }
        synchronized (sSensitiveData) {
            Exception redactedException = e;
            String message = e.getMessage();
            for (Object sensitiveValue : sSensitiveData.keySet()) {
                if (message.contains((String) sensitiveValue)) {
                    // Swaps in a new exception rather than editing the message, so the original
                    // type and stack trace are dropped.
                    redactedException = new SecurityException("Exception message contains sensitive data");
                    break;
                }
            }
            return redactedException;
        }
    }
}
