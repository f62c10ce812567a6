package com.bravelin.rcsservice.util.telephony;

import android.content.Context;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.net.URI;

/**
 * This class is responsible for parsing, formatting element from phone number.
 */
public class PhoneNumberUtil {
    private static final String TAG = "[PROX]";
    private static final int MAX_PHONE_NUMBER_LENGTH = 15; // E.164
    private static final int MIN_PHONE_NUMBER_LENGTH = 1;
    private static final int MAX_SHORT_CODE_LENGTH = 6;
    private static final String INTERNATIONAL_PREFIX = "00";
    private static final String PLUS_SIGN = "+";
    private static final String TEL_URI_HEADER = "tel:";
    private static final String SIP_URI_HEADER = "sip:";
    String mOriginInput;
    Context mContext;
    int mSlotId;

    /**
     * Constructs a default PhoneNumberUtil object instance.
     *
     * @param context           Application context.
     * @param slotId            The index of the SIM card.
     * @param orgPhoneInputData The origin phone number/address.
     */
    public PhoneNumberUtil(Context context, int slotId, String orgPhoneInputData) {
        mContext = context;
        mSlotId = slotId;
        mOriginInput = orgPhoneInputData;
    }

    /**
     * Validate the input phone number.
     *
     * @return true if number is valid; false otherwise.
     */
    public boolean isNumberValid() {
        return isNumberValid(mOriginInput);
    }

    /**
     * Validate the given phone number.
     *
     * @param number Phone number/address.
     * @return true if number is valid; false otherwise.
     */
    private boolean isNumberValid(String number) {
        if (number == null || "".equals(number)) {
            SLogger.vrb(TAG, mSlotId, "Invalid number: " + number, LoggerTopic.MODULE);
            return false;
        }

        // One optional leading "+" is allowed, plus single spaces or hyphens between digits. "+1
        // 650-555" passes, while "1--2", "12-" and "(12)" fail.
        if (!number.matches("^\\+?([ -]?\\d)+$")) {
            SLogger.vrb(TAG, mSlotId, "Invalid number: " + number, LoggerTopic.MODULE);
            return false;
        }

        // Only digits are counted, so separators do not count toward the 1 to 15 limit.
        int validCharCount = number.replaceAll("[^\\d]", "").length();
        if (validCharCount < MIN_PHONE_NUMBER_LENGTH || validCharCount > MAX_PHONE_NUMBER_LENGTH) {
            SLogger.vrb(TAG, mSlotId, "Invalid number: " + number, LoggerTopic.MODULE);
            return false;
        }

        // This is reached only for a valid number, which is registered with SensitiveDataUtil
        // before true is returned.
        SensitiveDataUtil.addSensitiveData(number);

        return true;
    }

    /**
     * Validate if the input is a short code.
     *
     * @return true if number is a short; false otherwise.
     * @see isShortCode
     */
    public boolean isShortCode() {
        return isShortCode(mOriginInput);
    }

    /**
     * Validate if the input is a short code.
     * The number has to match one of the following patterns and be at most
     * MAX_SHORT_CODE_LENGTH characters long:
     * 1. up to 9 digits, e.g. "12345678"
     * 2. 10 digits starting with 0 or 1
     * 3. 11 digits starting with "10" or "11"
     * 4. "+1" followed by 10 digits starting with 0 or 1, e.g. "+11234567890"
     *
     * @param number The input number string to be checked.
     * @return true if the number is a short code; false otherwise.
     */
    private boolean isShortCode(String number) {
        boolean isPattern1 = false;
        boolean isPattern2 = false;
        boolean isPattern3 = false;
        boolean isPattern4 = false;
        boolean result;

        if (number != null) {
            // Check patterns
            isPattern1 = number.matches("^\\d{1,9}$");
            isPattern2 = number.matches("^[0-1]\\d{9}$"); // possible shortcode
            isPattern3 = number.matches("^1[0-1]\\d{9}$");
            isPattern4 = number.matches("^\\+1[0-1]\\d{9}$"); // the special +11234567890 case

            result = (isPattern1 || isPattern2 || isPattern3 || isPattern4);
        } else {
            result = false;
        }

        // The length limit applies to the whole string, including any "+". Any pattern match
        // longer than 6 characters therefore yields false.
        if (result && number.length() <= MAX_SHORT_CODE_LENGTH) {
            result = true;
        } else {
            result = false;
        }

        SLogger.vrb(TAG, mSlotId, "isShortCode, number: " + number + ", return: " + result);
        return result;
    }

    /**
     * Check if the number is in E.164 format.
     *
     * @param number The input number string to be checked.
     * @return true if the number match E.164 format; false otherwise.
     */
    private boolean isE164(String number) {
        boolean result;

        if (number == null || "".equals(number)) {
            result = false;
        } else {
            // The number needs a "+", a first digit from 1 to 9, and 2 to 15 digits in total.
            // "+0123" and "+1" both fail.
            result = number.matches("^\\+[1-9]\\d{1,14}$"); // E.164
        }

        SLogger.vrb(TAG, mSlotId, "isE164, number: " + number + ", return: " + result);
        return result;
    }

    /**
     * Validate the input uri string.
     *
     * @return true if input string is a 'valid' uri; false otherwise.
     */
    public boolean isUriValid() {
        return isUriValid(mOriginInput);
    }

    /**
     * Validate the given uri string.
     *
     * @param uri URI string to be checked.
     * @return true if input string is a 'valid' uri; false otherwise.
     */
    private boolean isUriValid(String uri) {
        boolean result = false;
        if (uri == null || "".equals(uri)) {
            return result; // result default is false
        }

        // The display name and angle brackets are removed first, so "Name <tel:+82-1012345678>" is
        // checked as "tel:+82-1012345678".
        uri = extractUri(uri);
        if (uri == null) {
            return result; // result default is false
        }

        try {
            URI.create(uri);
        } catch (IllegalArgumentException e) {
            SLogger.vrb(TAG, mSlotId, "Invalid URI: " + uri, LoggerTopic.MODULE);
            return result; // result default is false
        }

        String currentCountryCode = CountryCode.getCountryCode(mContext, mSlotId);
        // The country code must follow the scheme directly, after an optional "+". A sip or sips
        // URI also needs an "@" host part. With country code 82, "tel:+82-1012345678" matches and
        // "tel:+44-20" does not.
        String regex = "((^sips?:\\+?" + currentCountryCode + "(-?[\\d]+)+(;.+(=.+)?)*@[\\w-.]+"
                + "(;.+(=.+)?)*$)|(^tel:\\+?" + currentCountryCode + "(-?[\\d]+)+(;.+(=.+)?)*$))";
        boolean isValidUriFormat = uri.matches(regex);

        // Hyphens are removed only for this digit-count check; the format check above runs on the
        // unmodified string.
        String normalizedUri = uri.replaceAll("-", "");
        /* the scheme has to be followed by a number of at most 15 digits */
        boolean isValidTelUriFormat = normalizedUri.matches("^(tel|sips?):\\+?\\d{1,15}([@;].*)?$");

        if (isValidUriFormat && isValidTelUriFormat) {
            result = true;
        }

        SensitiveDataUtil.addSensitiveData(uri);

        SLogger.dbg(TAG, mSlotId, "isValidUri, URI: " + uri + ", return: " + result);
        return result;
    }

    /**
     * Strip the display name from current input uri string.
     *
     * @return uri will all display names removed.
     */
    public String stripDisplayName() {
        return stripDisplayName(mOriginInput);
    }

    /**
     * Strip all display names before the "<" in the input uri.
     *
     * @param uri URI String to be processed.
     * @return uri will all display names removed.
     */
    private String stripDisplayName(String uri) {
        String result;
        if (uri == null || "".equals(uri)) {
            return null;
        }

        // The last "<" is used, so everything before it is discarded. Input without "<" is
        // returned unchanged.
        int index = uri.lastIndexOf("<");
        if ((index == -1) || (uri.length() <= index)) {
            result = uri;
        } else {
            result = uri.substring(index);
        }

        return result;
    }

    /**
     * Format the input string to phone number.
     *
     * @return The formated phone number.
     */
    public String formatPhoneNumber() {
        return formatPhoneNumber(mOriginInput);
    }

    /**
     * Format the input string to phone number.
     * The format rule is trying to find a number that is in E.164 format to communicate.
     * But if cannot meet above requirements, there no guarantee that returned
     * number is in valid format.
     *
     * @param number The number string to be formatted.
     * @return The formated phone number.
     */
    private String formatPhoneNumber(String number) {
        if (number == null || "".equals(number)) {
            SLogger.vrb(TAG, mSlotId, "formatPhoneNumber, Invalid number: " + number,
                    LoggerTopic.MODULE);
            return null;
        }

        // strip non digits except "+" sign at the beginning part, then do following processes
        String formatted = number.replaceAll("(?!^)\\+|[^+\\d]+", "");

        if (!isNumberValid(formatted)) {
            SLogger.vrb(TAG, mSlotId, "formatPhoneNumber, Invalid number: " + number,
                    LoggerTopic.MODULE);
            return null;
        }

        SensitiveDataUtil.addSensitiveData(number);

        // For example, "0044 20-7946" is stripped to "0044207946", rewritten to "+44207946", and
        // then returned by the E.164 check below.
        if (formatted.startsWith(INTERNATIONAL_PREFIX)) {
            // "00" replaced with "+"
            formatted = formatted.replaceFirst(INTERNATIONAL_PREFIX, PLUS_SIGN);
        }

        if (isE164(formatted) || isShortCode(formatted)) {
            return formatted;
        }

        String digits = formatted.replaceAll("[^\\d]", "");
        String currentCountryCode = CountryCode.getCountryCode(mContext, mSlotId);

        String result;
        // digits carries no "+" here, so the domestic test only looks for the country code at the
        // start. With country code 82, "123456789" is domestic and becomes "+82123456789", while
        // "82123456789" just gains the "+".
        if (isDomesticNumber(digits)) {
            result = PLUS_SIGN + currentCountryCode + digits;

            // Prepending the country code can push the digit count past 15, and such a result
            // yields null.
            if (!isNumberValid(result)) {
                return null;
            }
        } else {
            result = PLUS_SIGN + digits;
        }

        SLogger.vrb(TAG, mSlotId, "formatPhoneNumber, number: " + number + ", return: " + result);
        return result;
    }

    /**
     * Extracts and returns a phone number from a SIP or TEL URI without number formatting.
     * Handles various URI formats including tel: and sip: schemes with optional parameters,
     * extension separator (';'), domain part, and display name.
     *
     * @return The phone number if uri is valid; null otherwise.
     */
    public String convertUriToNumberWithoutFormatting() {
        return convertUriToNumberWithoutFormatting(mOriginInput);
    }

    private String convertUriToNumberWithoutFormatting(String uri) {
        if (!isUriValid(uri)) {
            return null;
        }

        // isUriValid has already passed, so extractUri returns non-null here. A "sip:" URI is also
        // known to contain "@".
        uri = extractUri(uri);
        if (uri.startsWith(TEL_URI_HEADER)) {
            uri = uri.substring(TEL_URI_HEADER.length());
        }
        if (uri.startsWith(SIP_URI_HEADER) || uri.startsWith("sips:")) {
            uri = uri.substring(uri.indexOf(":") + 1, uri.indexOf("@"));
        }

        // Parameters such as ";ext=1" are cut off. "tel:+82-1012345678;ext=1" yields
        // "+82-1012345678" with its hyphens kept.
        int index = uri.indexOf(";");
        if (index != -1) {
            uri = uri.substring(0, index);
        }

        return uri;
    }

    /**
     * Extracts and returns a phone number from a SIP or TEL URI with number formatting.
     * Handles various URI formats including tel: and sip: schemes with optional parameters,
     * extension separator (';'), domain part, and display name.
     *
     * @return The phone number if uri is valid; null otherwise.
     */
    public String convertUriToNumber() {
        String number = convertUriToNumberWithoutFormatting(mOriginInput);
        // An invalid URI gives null, which formatPhoneNumber returns unchanged as null.
        return formatPhoneNumber(number);
    }

    /**
     * Checks if the current input number is a domestic number.
     * A domestic number is identified by not matching the pattern of an international number
     * (prefixed with '+' or '00') followed by the current country code.
     *
     * @return true if the input number is a domestic number; false otherwise.
     */
    public boolean isDomesticNumber() {
        return isDomesticNumber(mOriginInput);
    }

    /**
     * Checks if the given number is a domestic number.
     * A domestic number is identified by not matching the pattern of an international number
     * (prefixed with '+' or '00') followed by the current country code.
     *
     * @param number The phone number string to be checked.
     * @return true if the number is a domestic number; false otherwise.
     */
    private boolean isDomesticNumber(String number) {
        String currentCountryCode = CountryCode.getCountryCode(mContext, mSlotId);
        // String.matches anchors the pattern to the whole input, so the country code must start
        // the number.
        String regex = "(\\+|00)?" + currentCountryCode + "([ -]?\\d)+$";

        // number must be non-null, or matches throws.
        boolean result = number.matches(regex) ? false : true;

        SLogger.vrb(TAG, mSlotId, "isDomesticNumber, number: " + number + ", countryCode: "
                + currentCountryCode + ", return: " + result);

        return result;
    }

    /**
     * Extracts a clean URI from the given input string.
     * This method processes the input by:
     * 1. Removing any display name content from the input string
     * 2. Stripping leading '<' and trailing '>' characters if present
     *
     * @param uri URI string to be processed.
     * @return The clean URI string if uri is valid; null if uri is empty or null
     */
    private String extractUri(String uri) {
        if (StringUtil.isEmpty(uri)) {
            return null;
        }

        // The empty case was handled above, so stripDisplayName returns non-null here. Only one
        // leading "<" and one trailing ">" are removed.
        uri = stripDisplayName(uri).replaceAll("^<|>$", "");
        return uri;
    }
}
