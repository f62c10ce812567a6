/*
 * Holds the protocol text, numeric codes and byte patterns that an MSRP connection uses to build
 * and recognise messages, plus a few static helpers that classify message text or translate status
 * codes. The string constants cover MSRP start lines and headers, CPIM and MIME headers, and IMDN
 * and is-composing XML fragments. Many of the ByteBuffer constants further down are built from
 * those same strings, so editing such a string also changes the bytes matched against it.
 * getStatusCodeString turns an int code into its response line, and getStatusCode reads the digits
 * back out of such a line. The state and error numbers at the end are plain values with no
 * behaviour attached here.
 */
package com.bravelin.rcsservice.datamodels.types.connection.msrp;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * MSRP Definitions
 */

public class MsrpConstants {

    // ----------------------------------------------------------------------------
    // Status codes
    // ----------------------------------------------------------------------------
    public static final int MSRP_UNINTELIGIBLE = 400;
    /**
     * These codes, with the 400 above, are the labels of the switch in getStatusCodeString; a code
     * added here gets no response text until a case and a private response string are added there.
     */
    public static final int MSRP_ACTION_NOT_ALLOWED = 403;
    public static final int MSRP_TRANSACTION_TIMEOUT = 408;
    public static final int MSRP_STOP_SENDING_MESSAGE = 413;
    public static final int MSRP_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int MSRP_PARAMETER_OUT_OF_BOUNDS = 423;
    /**
     * Order among these codes does not matter, but two constants with the same value would both be
     * case labels in getStatusCodeString and stop it compiling.
     */
    public static final int MSRP_SUCCESS = 200;
    public static final int MSRP_SESSION_DOES_NOT_EXIST = 481;
    public static final int MSRP_SESSION_ALREADY_IN_USE = 506;
    public static final int MSRP_METHOD_NOT_UNDERSTOOD = 501;

    /**
     * ISCOMPOSING_REFRESH and MSRP_REFRESH hold the same text, as do the state and contenttype
     * pairs; they are separate fields, so changing one leaves the other as it is.
     */
    public static final String ISCOMPOSING_REFRESH = "refresh";

    public static final String ISCOMPOSING_CONTENT_TYPE = "contenttype";
    public static final String ISCOMPOSING_STATE = "state";
    public static final String MSRP_REFRESH = "refresh";
    public static final String MSRP_STATE = "state";
    public static final String MSRP_STATUS_MESSAGE_DISPLAYED = "DISPLAYED";
    public static final String MSRP_STATUS_MESSAGE_DELIVERED = "DELIVERED";
    public static final String MSRP_CONTENT_TYPE = "contenttype";
    /**
     * Opening tag of the is-composing XML document, paired with MSRP_IS_COMPOSING_CLOSE; the child
     * elements between them are not built here.
     */
    public static final String MSRP_IS_COMPOSING_OPEN = "<isComposing xmlns=\"urn:ietf:params:xml:ns:im-iscomposing\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
    public static final String MSRP_IS_COMPOSING_CLOSE = "</isComposing>";
    public static final String MSRP_XML_DATE_TIME = "datetime";
    public static final String MSRP_XML_MESSAGE_ID = "message-id";
    public static final String MSRP_XML_RECIPIENT_URI = "recipient-uri";
    public static final String MSRP_XML_STATUS = "status";
    /**
     * Self-closing elements that go inside the element named by MSRP_XML_STATUS within an IMDN
     * document wrapped by MSRP_XML_IMDN_OPEN and MSRP_XML_IMDN_CLOSE.
     */
    public static final String MSRP_XML_DELIVERED_STATUS = "<delivered/>";
    public static final String MSRP_XML_DISPLAYED_STATUS = "<displayed/>";
    /**
     * XML declaration that precedes the imdn or isComposing root element.
     */
    public static final String MSRP_XML_ROOT_ELEMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public static final String MSRP_XML_IMDN_OPEN = "<imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">";
    public static final String MSRP_XML_IMDN_CLOSE = "</imdn>";

    // ----------------------------------------------------------------------------
    // Chunk, Report status and End Line
    // ----------------------------------------------------------------------------
    public static final int MSRP_MESSAGE_ABORTED = 2;
    /**
     * Chunk outcomes run end 0, continue 1, aborted 2; MSRP_ERROR (-1) is also what getStatusCode
     * returns for a null or too-short status string, so one sentinel covers both.
     */
    public static final int MSRP_MESSAGE_CONTINUE = 1;
    public static final int MSRP_MESSAGE_END = 0;
    public static final int MSRP_ERROR = -1;
    /**
     * Same text as MSRP_CRLF further down, and the source of PRSR_CRLF's bytes.
     */
    public static final String STR_CRLF = "\r\n";

    // ----------------------------------------------------------------------------
    // Report status
    // ----------------------------------------------------------------------------
    public static final int MSRP_REPORT_NOT_REQUIRED = 0;
    /**
     * Report levels count up from none (0) to partial (1) to required (2); the header words for
     * them are MSRP_HDR_REPORT_VALUE_NEGATIVE, _PARTIAL and _POSITIVE.
     */
    public static final int MSRP_REPORT_PARTIAL = 1;
    public static final int MSRP_REPORT_REQUIRED = 2;
    /**
     * Flag characters that close an MSRP end-line: plus means more chunks follow, hash means the
     * message was aborted, dollar marks the last chunk; they match MSRP_MESSAGE_CONTINUE, _ABORTED
     * and _END, and PLUS, HASH and DOLLAR hold their bytes.
     */
    public static final String MSRP_MSG_TBC_MARK = "+";
    public static final String MSRP_MSG_ABORT_MARK = "#";
    public static final String MSRP_MSG_END_MARK = "$";
    /**
     * The seven dashes that open an MSRP end-line, which continues with the transaction id and one
     * flag character, e.g. "-------a1b2$"; HDR_BOUNDARY holds these bytes.
     */
    public static final String MSRP_MSG_END = "-------";

    /**
     * Single-character pieces joined into header values, such as the CPIM namespace declarations
     * below.
     */
    public static final String STR_DASH = "-";
    public static final String STR_QUOTE = "\"";
    public static final String STR_SPACE = " ";
    public static final String STR_COMMA = ",";
    public static final String STR_SLASH = "/";
    public static final String STR_ANGLE_BRACKET_LEFT = "<";
    public static final String STR_ANGLE_BRACKET_RIGHT = ">";
    public static final String STR_COLON = ":";
    public static final String STR_SEMICOLON = ";";
    public static final String STR_EQUAL = "=";

    // ----------------------------------------------------------------------------
    // MSRP Scheme
    // ----------------------------------------------------------------------------
    public static final String STR_SCHEME_MSRP = "msrp";
    public static final String STR_SCHEME_MSRPS = "msrps";
    public static final String STR_SCHEME_DELIMITER = "://";

    // ----------------------------------------------------------------------------
    // Header names
    // ----------------------------------------------------------------------------
    public static final String MSRP_HDR_TO_PATH = "To-Path";
    /**
     * Header names as written before the colon on the wire; the HDR_* buffers below hold the same
     * text as bytes.
     */
    public static final String MSRP_HDR_FROM_PATH = "From-Path";
    public static final String MSRP_HDR_MSG_ID = "Message-ID";
    public static final String MSRP_HDR_STATUS = "Status";
    public static final String MSRP_HDR_SUCCESS_REPORT = "Success-Report";
    public static final String MSRP_HDR_FAILURE_REPORT = "Failure-Report";
    public static final String MSRP_HDR_BYTE_RANGE = "Byte-Range";
    public static final String MSRP_HDR_CONTENT_TYPE = "Content-Type";
    public static final String MSRP_HDR_CONTENT_TYPE_CHARSET = "charset";
    public static final String MSRP_HDR_CONTENT_TYPE_BOUNDARY = "boundary";
    public static final String MSRP_HDR_CONTENT_ID = "Content-Id";
    public static final String MSRP_HDR_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String MSRP_HDR_REPORT_VALUE_NEGATIVE = "no";
    /**
     * Words used as values of Success-Report and Failure-Report.
     */
    public static final String MSRP_HDR_REPORT_VALUE_POSITIVE = "yes";
    public static final String MSRP_HDR_REPORT_VALUE_PARTIAL = "partial";
    public static final String MSRP_HDR_CONTENT_TRANSFER_ENCODING_BINARY = "binary";
    public static final String MSRP_HDR_BYTE_RANGE_VALUE_NS = "*";

    // ----------------------------------------------------------------------------
    // Message type
    // ----------------------------------------------------------------------------
    public static final String MSRP_MSG_HEADER = "MSRP";
    /**
     * First token of every MSRP start line, which then carries the transaction id and a method or
     * a status.
     */
    public static final String MSRP_MSG_METHOD_SEND = "SEND";
    public static final String MSRP_MSG_METHOD_REPORT = "REPORT";

    // ----------------------------------------------------------------------------
    // CPIM header
    // ----------------------------------------------------------------------------
    public static final String MSRP_CPIM_HDR_FROM = "From";
    /**
     * Fixed anonymous URI values for the CPIM From and To headers.
     */
    public static final String MSRP_CPIM_HDR_FROM_VALUE = "<sip:anonymous@anonymous.invalid>";
    public static final String MSRP_CPIM_HDR_TO = "To";
    public static final String MSRP_CPIM_HDR_TO_VALUE = "<sip:anonymous@anonymous.invalid>";
    public static final String MSRP_CPIM_HDR_DATE_TIME = "DateTime";
    public static final String MSRP_CPIM_HDR_NS = "NS";
    public static final String MSRP_CPIM_HDR_CONTENT_LENGTH = "Content-Length";
    public static final String MSRP_CPIM_HDR_CONTENT_TYPE = "Content-type";
    public static final String MSRP_CPIM_HDR_IMDN_MESSAGE_ID = "imdn.Message-ID";
    /**
     * Header names carry a namespace prefix that a CPIM NS header must declare, as
     * MSRP_CPIM_HDR_IMDN_NS does for imdn.
     */
    public static final String MSRP_CPIM_HDR_IMDN_DISPOSITION_NOTIFICATION =
            "imdn.Disposition-Notification";
    /**
     * Evaluates to "imdn <urn:ietf:params:imdn>", the value of an NS header declaring the imdn
     * prefix.
     */
    public static final String MSRP_CPIM_HDR_IMDN_NS =
            "imdn" + STR_SPACE + STR_ANGLE_BRACKET_LEFT + "urn:ietf:params:imdn" + STR_ANGLE_BRACKET_RIGHT;
    public static final String MSRP_CPIM_HDR_CPM_PAYLOAD_TYPE = "cpm.Payload-Type";
    /**
     * Same form for the cpm prefix used by cpm.Payload-Type.
     */
    public static final String MSRP_CPIM_HDR_CPM_NS =
            "cpm" + STR_SPACE + STR_ANGLE_BRACKET_LEFT + "http://www.openmobilealliance.org/cpm/cpim"
                    + STR_ANGLE_BRACKET_RIGHT;
    public static final String MSRP_CPIM_HDR_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String MSRP_CPIM_HDR_CONTENT_DISPOSITION_ICON = "icon";

    // ----------------------------------------------------------------------------
    // CPIM Body payload
    // ----------------------------------------------------------------------------
    public static final String MSRP_CPIM_BDR_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String MSRP_CPIM_BDR_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    /**
     * Letter case differs from similar names above ("Content-length" here, "Content-Length" and
     * "Content-type" for the CPIM headers), so exact comparisons treat the variants as different
     * text.
     */
    public static final String MSRP_CPIM_BDR_CONTENT_LENGTH = "Content-length";
    public static final String MSRP_CPIM_BDR_CONTENT_TYPE = "Content-Type";
    public static final String MSRP_CPIM_BDR_CONTENT_TYPE_CHARSET = "charset";
    public static final String MSRP_CPIM_BDR_CONTENT_TYPE_NAME = "Name";
    public static final String MSRP_CPIM_BDR_CONTENT_LOCATION = "Content-Location";
    public static final String MSRP_CPIM_BDR_CONTENT_ID = "Content-ID";

    // ----------------------------------------------------------------------------
    // Line delimiter
    // ----------------------------------------------------------------------------
    public static final String MSRP_CRLF = "\r\n";

    // ----------------------------------------------------------------------------
    // IMDN
    // ----------------------------------------------------------------------------
    public static final String IMDN_MESSAGE_ID = "message-id";
    /**
     * Element names and status values for IMDN documents; several repeat the text of the
     * MSRP_XML_* fields at the top.
     */
    public static final String IMDN_DATE_TIME = "datetime";
    public static final String IMDN_RECIPIENT_URI = "recipient-uri";
    public static final String IMDN_DELIVERY_NOTIFICATION = "delivery-notification";
    public static final String IMDN_STATUS = "status";
    /**
     * Values that can appear inside the IMDN status element.
     */
    public static final String IMDN_ERROR_STATUS = "error";
    public static final String IMDN_FORBIDDEN_STATUS = "forbidden";
    public static final String IMDN_FAILED_STATUS = "failed";
    public static final String IMDN_DISPLAYED_STATUS = "displayed";
    public static final String IMDN_DELIVERED_STATUS = "delivered";
    public static final String IMDN_STORED_STATUS = "stored";
    public static final String IMDN_PROCESSED_STATUS = "processed";
    public static final String IMDN_PROCESSING_NOTIFICATION = "processing-notification";
    public static final String IMDN_DISPLAY_NOTIFICATION = "display-notification";

    // ----------------------------------------------------------------------------
    // Connection limit
    // ----------------------------------------------------------------------------
    public static int getTransactionSize(){
        // 1 MiB
        return 1024 * 1024;
    }

    /**
     * Opening text of a file element; as a prefix it matches any element name that begins with
     * "file".
     */
    public static final String FT_XML_STARTING = "<file";

    // ================================================================================================================
    // Parsing raw message
    // ================================================================================================================
    public static final ByteBuffer PRSR_CRLF = StringUtil.u8bWrap(STR_CRLF).asReadOnlyBuffer();
    public static final ByteBuffer PRSR_CR = StringUtil.u8bWrap("\\r").asReadOnlyBuffer();
    public static final ByteBuffer PRSR_LF = StringUtil.u8bWrap(String.format("%n")).asReadOnlyBuffer();

    /**
     * Each field is one shared buffer object: asReadOnlyBuffer blocks writes to the bytes, but
     * position and limit stay mutable, so code that advances one of these without duplicate()
     * moves it for every other user.
     */
    public static final ByteBuffer DASH = StringUtil.u8bWrap(STR_DASH).asReadOnlyBuffer();
    public static final ByteBuffer SLASH = StringUtil.u8bWrap(STR_SLASH).asReadOnlyBuffer();
    public static final ByteBuffer ASTERISK = StringUtil.u8bWrap("*").asReadOnlyBuffer();
    public static final ByteBuffer DOLLAR = StringUtil.u8bWrap(MSRP_MSG_END_MARK).asReadOnlyBuffer();
    public static final ByteBuffer HASH = StringUtil.u8bWrap(MSRP_MSG_ABORT_MARK).asReadOnlyBuffer();
    public static final ByteBuffer PLUS = StringUtil.u8bWrap(MSRP_MSG_TBC_MARK).asReadOnlyBuffer();
    public static final ByteBuffer DOT = StringUtil.u8bWrap(".").asReadOnlyBuffer();

    // ----------------------------------------------------------------------------
    // Message headers
    // ----------------------------------------------------------------------------
    public static final ByteBuffer HDR_MSG = StringUtil.u8bWrap(MSRP_MSG_HEADER).asReadOnlyBuffer();
    /**
     * Built from the header-name strings above, so the string and byte forms keep the same
     * spelling.
     */
    public static final ByteBuffer HDR_TO_PATH = StringUtil.u8bWrap(MSRP_HDR_TO_PATH).asReadOnlyBuffer();
    public static final ByteBuffer HDR_FROM_PATH = StringUtil.u8bWrap(MSRP_HDR_FROM_PATH).asReadOnlyBuffer();
    public static final ByteBuffer HDR_MESSAGE_ID = StringUtil.u8bWrap(MSRP_HDR_MSG_ID).asReadOnlyBuffer();
    public static final ByteBuffer HDR_BYTE_RANGE = StringUtil.u8bWrap(MSRP_HDR_BYTE_RANGE).asReadOnlyBuffer();
    public static final ByteBuffer HDR_SUCCESS_REPORT = StringUtil.u8bWrap(MSRP_HDR_SUCCESS_REPORT).asReadOnlyBuffer();
    public static final ByteBuffer HDR_FAILURE_REPORT = StringUtil.u8bWrap(MSRP_HDR_FAILURE_REPORT).asReadOnlyBuffer();
    public static final ByteBuffer HDR_STATUS = StringUtil.u8bWrap(MSRP_HDR_STATUS).asReadOnlyBuffer();
    public static final ByteBuffer HDR_STATUS_NAMESPACE = StringUtil.u8bWrap("000").asReadOnlyBuffer();

    /**
     * Written as a literal rather than taken from MSRP_HDR_CONTENT_TYPE, though the text is the
     * same.
     */
    public static final ByteBuffer HDR_CONTENT_TYPE = StringUtil.u8bWrap("Content-Type").asReadOnlyBuffer();
    /**
     * Despite its name this holds the seven-dash end-line marker; the MIME part boundary prefix is
     * HDR_MIME_BOUNDARY.
     */
    public static final ByteBuffer HDR_BOUNDARY = StringUtil.u8bWrap(MSRP_MSG_END).asReadOnlyBuffer();

    // ----------------------------------------------------------------------------
    // Message Methods
    // ----------------------------------------------------------------------------
    public static final ByteBuffer MSG_TYPE_SEND = StringUtil.u8bWrap(MSRP_MSG_METHOD_SEND).asReadOnlyBuffer();
    /**
     * Method tokens matched against the start line, from the same strings the helpers below search
     * for.
     */
    public static final ByteBuffer MSG_TYPE_REPORT = StringUtil.u8bWrap(MSRP_MSG_METHOD_REPORT).asReadOnlyBuffer();

    // ----------------------------------------------------------------------------
    // CPIM headers
    // ----------------------------------------------------------------------------
    public static final ByteBuffer HDR_CPIM_FROM = StringUtil.u8bWrap(MSRP_CPIM_HDR_FROM).asReadOnlyBuffer();
    /**
     * CPIM header names as bytes; From, To and NS reuse the string constants above.
     */
    public static final ByteBuffer HDR_CPIM_TO = StringUtil.u8bWrap(MSRP_CPIM_HDR_TO).asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_DATE_TIME = StringUtil.u8bWrap(MSRP_CPIM_HDR_DATE_TIME).asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_NAMESPACE = StringUtil.u8bWrap(MSRP_CPIM_HDR_NS).asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_CONTENT_TYPE = StringUtil.u8bWrap("Content-Type").asReadOnlyBuffer();

    /**
     * Namespace prefixes and local names are kept apart; a full header name joins them with the
     * dot held in DOT, e.g. imdn + "." + Message-ID.
     */
    public static final ByteBuffer HDR_CPIM_NS_IMDN = StringUtil.u8bWrap("imdn").asReadOnlyBuffer();
    /**
     * Reuses the MSRP Message-ID header text as the local name under the imdn prefix.
     */
    public static final ByteBuffer HDR_CPIM_NS_IMDN_MSG_ID = StringUtil.u8bWrap(MSRP_HDR_MSG_ID).asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_NS_IMDN_DISPOSITION_NOTIFICATION = StringUtil.u8bWrap("Disposition-Notification").asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_NS_IMDN_RECORD_ROUTE = StringUtil.u8bWrap("IMDN-Record-Route").asReadOnlyBuffer();

    public static final ByteBuffer HDR_CPIM_NS_CPM = StringUtil.u8bWrap("cpm").asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_NS_CPM_PAYLOAD_TYPE = StringUtil.u8bWrap("Payload-Type").asReadOnlyBuffer();

    /**
     * MD and DeviceInfo prefixes, each followed by its one local header name.
     */
    public static final ByteBuffer HDR_CPIM_NS_MD = StringUtil.u8bWrap("MD").asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_NS_MD_DIRECTION= StringUtil.u8bWrap("Direction").asReadOnlyBuffer();

    public static final ByteBuffer HDR_CPIM_NS_DEVICE_INFO = StringUtil.u8bWrap("DeviceInfo").asReadOnlyBuffer();
    public static final ByteBuffer HDR_CPIM_NS_DEVICE_INFO_DEVICE_NAME = StringUtil.u8bWrap("deviceName").asReadOnlyBuffer();

    // ----------------------------------------------------------------------------
    // CPIM Body payload
    // ----------------------------------------------------------------------------
    public static final ByteBuffer HDR_MIME_CONTENT_TYPE = StringUtil.u8bWrap(MSRP_CPIM_BDR_CONTENT_TYPE).asReadOnlyBuffer();
    public static final ByteBuffer HDR_MIME_CONTENT_DISPOSITION = StringUtil.u8bWrap(MSRP_CPIM_BDR_CONTENT_DISPOSITION).asReadOnlyBuffer();
    /**
     * Built from the CPIM header constant "Content-Length", not from the body's "Content-length"
     * spelling.
     */
    public static final ByteBuffer HDR_MIME_CONTENT_LENGTH = StringUtil.u8bWrap(MSRP_CPIM_HDR_CONTENT_LENGTH).asReadOnlyBuffer();
    public static final ByteBuffer HDR_MIME_CONTENT_TRANSFER_ENCODING = StringUtil.u8bWrap(MSRP_CPIM_BDR_CONTENT_TRANSFER_ENCODING).asReadOnlyBuffer();
    public static final ByteBuffer HDR_MIME_CONTENT_DESCRIPTION = StringUtil.u8bWrap("Content-Description").asReadOnlyBuffer();
    /**
     * Two dashes; a MIME boundary line is these followed by the value of the boundary parameter.
     */
    public static final ByteBuffer HDR_MIME_BOUNDARY = StringUtil.u8bWrap(STR_DASH + STR_DASH).asReadOnlyBuffer();

    // ----------------------------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------------------------
    public static final ByteBuffer ATTR_NAME = StringUtil.u8bWrap("name").asReadOnlyBuffer();
    /**
     * Parameter names found inside header values, such as charset or boundary in Content-Type and
     * filename, dates or size in Content-Disposition.
     */
    public static final ByteBuffer ATTR_CHARSET = StringUtil.u8bWrap("charset").asReadOnlyBuffer();
    public static final ByteBuffer ATTR_BOUNDARY = StringUtil.u8bWrap("boundary").asReadOnlyBuffer();
    public static final ByteBuffer ATTR_FILENAME = StringUtil.u8bWrap("filename").asReadOnlyBuffer();
    public static final ByteBuffer ATTR_CREATION_DATE = StringUtil.u8bWrap("creation-date").asReadOnlyBuffer();
    public static final ByteBuffer ATTR_MODIFICATION_DATE = StringUtil.u8bWrap("modification-date").asReadOnlyBuffer();
    public static final ByteBuffer ATTR_READ_DATE = StringUtil.u8bWrap("read-date").asReadOnlyBuffer();
    public static final ByteBuffer ATTR_SIZE = StringUtil.u8bWrap("size").asReadOnlyBuffer();

    /**
     * Maps a numeric code to its "code reason" response line through the switch; e.g. 413 yields
     * "413 Abort Requested". Any code without a case, such as 404 or MSRP_ERROR, falls to default
     * and returns null, so callers must handle null.
     */
    public static String getStatusCodeString(int statusCode) {
        String statusString = null;

        // The response strings are private constants at the end of the class and reachable only
        // through this switch.
        switch(statusCode) {
            case MSRP_SUCCESS:
                statusString = MSRP_MSG_RESPONSE_200;
                break;
            case MSRP_UNINTELIGIBLE:
                statusString = MSRP_MSG_RESPONSE_400;
                break;
            case MSRP_ACTION_NOT_ALLOWED:
                statusString = MSRP_MSG_RESPONSE_403;
                break;
            case MSRP_TRANSACTION_TIMEOUT:
                statusString = MSRP_MSG_RESPONSE_408;
                break;
            case MSRP_STOP_SENDING_MESSAGE:
                statusString = MSRP_MSG_RESPONSE_413;
                break;
            case MSRP_UNSUPPORTED_MEDIA_TYPE:
                statusString = MSRP_MSG_RESPONSE_415;
                break;
            case MSRP_PARAMETER_OUT_OF_BOUNDS:
                statusString = MSRP_MSG_RESPONSE_423;
                break;
            case MSRP_SESSION_DOES_NOT_EXIST:
                statusString = MSRP_MSG_RESPONSE_481;
                break;
            case MSRP_METHOD_NOT_UNDERSTOOD:
                statusString = MSRP_MSG_RESPONSE_501;
                break;
            case MSRP_SESSION_ALREADY_IN_USE:
                statusString = MSRP_MSG_RESPONSE_506;
                break;
            default:
                break;
        }
        return statusString;
    }

    /**
     * Returns MSRP_ERROR for null or text shorter than three characters; otherwise deletes every
     * non-digit and parses what remains, so "200 OK" gives 200. Digits anywhere are joined, so
     * "MSRP 7 200 OK" gives 7200; text of three or more characters with no digit leaves an empty
     * string, and Integer.parseInt throws NumberFormatException, as it does for a digit run too
     * long for an int.
     */
    public static int getStatusCode(String statusString) {
        return (statusString == null || statusString.length() < 3) ? MSRP_ERROR : Integer.parseInt(statusString.replaceAll("[\\D]", ""));
    }

    /**
     * True only when the text starts with "MSRP"; null and shorter strings give false before
     * startsWith runs.
     */
    public static boolean isMsrpMessage(String message) {
        return (message == null || message.length() < MSRP_MSG_HEADER.length()) ? false : message.startsWith(MSRP_MSG_HEADER);
    }

    /**
     * True when either method word occurs anywhere in the text; a line carrying only a status and
     * neither word gives false.
     */
    public static boolean isRequest(String message) {
        return isDataRequest(message) || isReportRequest(message);
    }

    /**
     * Uses contains, not a match on the start line, so "SEND" anywhere, including in header values
     * or body text, gives true; e.g. "MSRP a1 SEND" gives true.
     */
    public static boolean isDataRequest(String message) {
        return (message == null || message.length() < MSRP_MSG_METHOD_SEND.length()) ? false: message.contains(MSRP_MSG_METHOD_SEND);

    }

    /**
     * Same search for "REPORT"; one text can satisfy both this and isDataRequest.
     */
    public static boolean isReportRequest(String message) {
        return (message == null || message.length() < MSRP_MSG_METHOD_REPORT.length()) ? false : message.contains(MSRP_MSG_METHOD_REPORT);

    }

    // ----------------------------------------------------------------------------
    // States
    // ----------------------------------------------------------------------------
    public static final int ERROR_NONE = 0;
    /**
     * Error numbers start at 2 after ERROR_NONE (0); no constant here uses 1.
     */
    public static final int ERROR_INVALID_PARAM = 2;
    public static final int ERROR_SOCKET_CREATE = 3;
    public static final int ERROR_SOCKET_CONNECT = 4;
    public static final int ERROR_SOCKET_READ = 5;

    /**
     * Connection states numbered 0 to 3, from STATE_INIT to STATE_CLOSED.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_BIND = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CLOSED = 3;

    // ----------------------------------------------------------------------------
    // Status List
    // ----------------------------------------------------------------------------
    private static final String MSRP_MSG_RESPONSE_200 = "200 OK";
    /**
     * Each response line starts with its own code, so getStatusCode on the line gives the code
     * back, e.g. "481 Session Does Not Exist" gives 481.
     */
    private static final String MSRP_MSG_RESPONSE_400 = "400 Bad Request";
    private static final String MSRP_MSG_RESPONSE_403 = "403 Forbidden";
    private static final String MSRP_MSG_RESPONSE_408 = "408 Request Timeout";
    private static final String MSRP_MSG_RESPONSE_413 = "413 Abort Requested";
    private static final String MSRP_MSG_RESPONSE_415 = "415 Unsupported Media Type";
    private static final String MSRP_MSG_RESPONSE_423 = "423 Parameter Out Of Bounds";
    private static final String MSRP_MSG_RESPONSE_481 = "481 Session Does Not Exist";
    private static final String MSRP_MSG_RESPONSE_501 = "501 Not Implemented";
    private static final String MSRP_MSG_RESPONSE_506 = "506 Session Already In Use";
}
