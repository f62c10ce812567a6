/*
 * Models a MIME type as a ContentType plus optional charset and boundary parameters, and renders
 * it back as a header value. Preset instances cover the session message kinds. The string
 * constructor parses a header, unquoting parameter values and requoting the boundary only when it
 * contains MIME special characters.
 */
package com.bravelin.rcsservice.datamodels.types.session;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MimeType {
    private static final String ATTR_BOUNDARY = "boundary";

    private static final String ATTR_CHARSET = "charset";

    public static final MimeType INVALID = new MimeType(ContentType.INVALID);

    public static final MimeType TEXT_MESSAGE = new MimeType(ContentType.TEXT_PLAIN, "UTF-8");

    public static final MimeType GEOLOC_PUSH_MESSAGE = new MimeType(ContentType.GEOLOC_PUSH_MESSAGE);

    public static final MimeType GEOLOC_MESSAGE = new MimeType(ContentType.GEOLOC_MESSAGE);

    public static final MimeType GROUPCHAT_EVENT = new MimeType(ContentType.GROUPCHAT_EVENT);

    public static final MimeType FTHTTP_MESSAGE = new MimeType(ContentType.FT_HTTP);

    public static final MimeType RICH_CARD = new MimeType(ContentType.RICH_CARD);

    public static final MimeType CHATBOT_PRIVACY_COMMAND = new MimeType(ContentType.CHATBOT_PRIVACY_COMMAND);

    protected final String MIME_SPECIALS = "<>()@,:\";\\[]?=,/";

    protected final Pattern MIME_NEEDS_QUOTES = Pattern.compile("[\\Q<>()@,:\";\\[]?=,/\\E]");

    private final ContentType mContentType;

    private Charset mCharset;

    private String mBoundary;

    public MimeType(ContentType contentType) {
        this.mContentType = contentType;
    }

    public MimeType(ContentType contentType, String charset) {
        this.mContentType = contentType;
    }

    /**
     * The charset is written by its canonical Charset name and the boundary as stored, so an
     * instance with only a UTF-8 charset gives the type string followed by ;charset=UTF-8.
     */
    public String getMimeTypeString() {
        return mContentType.getContentTypeString() +
                (mCharset != null ? ";" + ATTR_CHARSET + "=" + mCharset.name() : "") +
                (mBoundary != null ? ";" + ATTR_BOUNDARY + "=" + mBoundary : "");
    }

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * The whole header goes to ContentType.fromString, and then every ;-separated segment is
     * scanned, including the first one, which is the type itself and matches no attribute. Names
     * are lowercased before matching, so Charset and CHARSET both match.
     */
    public MimeType(String mimeType) {
        mContentType = ContentType.fromString(mimeType);
        String[] params = mimeType.split(";");
        for (String param : params) {
            // Split into attribute name and value
            String[] parts = param.split("=", 2);
            switch (parts[0].toLowerCase(Locale.US)) {
                case ATTR_CHARSET:
                    // Charset.forName throws for an unknown or illegal name, so one bad charset
                    // value makes the whole construction fail.
                    mCharset = Charset.forName(decodeMimeAttributeValue(parts[1]));
                    break;
                case ATTR_BOUNDARY:
                    // The value is unquoted and then requoted only if needed: a quoted "abc" is
                    // stored bare as abc, while a/b is stored in quotes because the slash is a
                    // special character.
                    mBoundary = encodeMimeAttributeValue(decodeMimeAttributeValue(parts[1]));
                default:
            }
        }
    }

    /**
     * Removes one pair of enclosing double quotes only when both ends have one; escapes inside the
     * value are not processed.
     */
    protected String decodeMimeAttributeValue(String value) {
        if (value.startsWith("\"") && value.endsWith("\"")) {
             return value.substring(1, value.length() - 1);
        }
        return value;
    }

    protected String encodeMimeAttributeValue(String value) {
        Matcher matcher = MIME_NEEDS_QUOTES.matcher(value);
        return matcher.find() ? "\"" + value + "\"" : value;
    }
}
