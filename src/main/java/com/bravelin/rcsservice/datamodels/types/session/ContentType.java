package com.bravelin.rcsservice.datamodels.types.session;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * Enum for Content Type supported
 */

public enum ContentType {

    /**
     * INVALID content type.
     */
    INVALID(-1, "invalid", false),

    /**
     * Text plain.
     */
    TEXT_PLAIN(0, "text/plain", true),

    /**
     * Geoloc push message.
     */
    GEOLOC_PUSH_MESSAGE(1, "application/vnd.gsma.rcspushlocation+xml", false),

    /**
     * Group chat event.
     */
    GROUPCHAT_EVENT(2, "rcs/groupchat-event", false),

    /**
     * Image jpeg.
     */
    IMAGE_JPEG(3, "image/jpeg", false),

    /**
     * Application iscomposing xml.
     */
    APPLICATION_IM_ISCOMPOSING_XML(4, "application/im-iscomposing+xml", false),

    /**
     * message/cpim
     * .
     */
    MESSAGE_CPIM(5, "message/cpim", false),

    /**
     * Message imdn xml.
     */
    MESSAGE_IMDN_XML(6, "message/imdn+xml", false),

    /**
     * Image png.
     */
    IMAGE_PNG(7, "image/png", false),

    /**
     * Text message.
     */
    TEXT_MESSAGE(8, "text/plain;charset=UTF-8", false),

    /**
     * Image gif.
     */
    IMAGE_GIF(9, "image/gif", false),

    /**
     * Audio mp3.
     */
    AUDIO_MP3(10, "audio/mp3", false),

    /**
     * Video mpeg.
     */
    VIDEO_MPEG(11, "video/mpeg", false),

    /**
     * Video 3gp.
     */
    VIDEO_3GP(12, "video/3gp", false),

    /**
     * Video mp4.
     */
    VIDEO_MP4(13, "video/mp4", false),

    /**
     * vCard
     */
    VCARD(14, "text/vcard", true),

    /**
     * Audio amr.
     */
    AUDIO_AMR(15, "audio/amr", false),

    /**
     * Application pdf.
     */
    APPLICATION_PDF(16, "application/pdf", false),

    /**
     * Calendar
     */
    CALENDAR(17, "text/calendar", true),

    /**
     * vCalendar
     */
    VCALENDAR(18, "text/x-vcalendar", true),

    /**
     * Application FileTransfer over HTTP.
     */
    FT_HTTP(19, "application/vnd.gsma.rcs-ft-http+xml", false),

    /**
     * The chatbot suggestion response content type.
     */
    CHATBOT_RESPONSE(20, "application/vnd.gsma.botsuggestion.response.v1.0+json", true),

    /**
     * The rich message card content type.
     */
    RICH_CARD(21, "application/vnd.gsma.botmessage.v1.0+json", true),

    /**
     * Audio amr wb.
     */
    AUDIO_AMR_WB(22, "audio/amr-wb", false),

    /**
     * Audio aac.
     */
    AUDIO_AAC(23, "audio/aac", false),


    /**
     * vCard
     */
    X_VCARD(24, "text/x-vCard", true),

    /**
     * GSDM.
     */
    GSDM(25, "application/vnd.oma.cpm-groupdata+xml", false),

    /**
     * Multipart Content type.
     */
    MULTIPART_MIXED(26, "multipart/mixed", false),

    /**
     * Multipart Content type.
     */
    MULTIPART_RELATED(27, "multipart/related", false),

    /**
     * Geoloc Message Content type.
     */
    GEOLOC_MESSAGE(28, "application/geoloc", false),

    ENCALL_XML(29, "application/vnd.gsma.encall+xml", false),

    SHARED_MAP(30, "application/vnd.gsma.sharedmap+xml", false),

    SHARED_SKETCH(31, "application/vnd.gsma.sharedsketch+xml", false),

    CHATBOT_PRIVACY_COMMAND(32, "application/vnd.gsma.rcsalias-mgmt+xml", false),

    SHARED_DATA(33, "application/vnd.gsma.botsharedclientdata.v1.0+json", false),

    /**
     * Lookups scan in declaration order and return the first match, so each int and each string,
     * ignoring case, must be unique.
     */
    CHATBOT_SUGGESTION(34, "application/vnd.gsma.botsuggestion.v1.0+json", true);

    private final int mValue;
    private final String mContentTypeString;
    private final boolean mCharsetAllowed;

    ContentType(int value, String strValue, boolean charsetAllowed) {
        this.mValue = value;
        this.mContentTypeString = strValue;
        // Records whether a charset parameter may be added to this type's header value.
        this.mCharsetAllowed = charsetAllowed;
    }

    public int getValue() {
        return mValue;
    }

    public String getContentTypeString() {
        return mContentTypeString;
    }

    //convert int value to enum
    public static ContentType fromValue(int value) {
        // An unknown int, including -1, ends as INVALID.
        for (ContentType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return INVALID;
    }

    //reverse lookup from string to enum
    public static ContentType fromString(String contentTypeString) {
        // Compares the whole string ignoring case, with parameters included.
        // "text/plain;charset=utf-8" gives TEXT_MESSAGE, "text/plain; charset=UTF-8" with a space
        // gives INVALID, and null gives INVALID.
        for (ContentType type : values()) {
            if (type.mContentTypeString.equalsIgnoreCase(contentTypeString)) {
                return type;
            }
        }
        return INVALID;
    }

    public ByteBuffer getBytes() {
        return StringUtil.u8bWrap(this.mContentTypeString);
    }

    public boolean isMultipart() {
        // Only the two multipart constants count. Any other type, including INVALID, returns
        // false.
        return (this.mValue == MULTIPART_MIXED.getValue() ||
                this.mValue == MULTIPART_RELATED.getValue());
    }

    /**
     * Returns whether the "charset" parameter is allowed in this content-type.
     */
    public boolean isCharsetAllowed() {
        return mCharsetAllowed;
    }

    @Override
    public String toString() {
        // Returns the content-type string rather than the constant name, so valueOf(toString())
        // fails. Use fromString to reverse it.
        return mContentTypeString;
    }
}
