/*
 * Carries the body of one chat message together with how it is typed and encoded, tagged with the
 * slot it belongs to. Four convenience constructors fill in defaults and delegate to the
 * six-argument one. That constructor is the only place fields are first assigned, and it logs the
 * finished object through toString. Content, content type, MIME type and geo data can be replaced
 * later, while the slot and encoding are fixed.
 */
package com.bravelin.rcsservice.datamodels.types.chat.chatmessage;

import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class MessageContent {
    private static final String TAG = "[CHAT][MESG]";
    private final int mSlotId;
    private String mContent;
    private ContentType mContentType;
    private final EncodingType mEncodingType;
    private MimeType mMimeType;
    private String mGeoData;

    /**
     * Uses plain-text defaults: TEXT_PLAIN content, no encoding, the TEXT_MESSAGE MIME type and no
     * geo data.
     */
    public MessageContent(int slotId, String content) {
        this(slotId, content, ContentType.TEXT_PLAIN, EncodingType.NONE, MimeType.TEXT_MESSAGE,
                null);
    }

    /**
     * Keeps the text-message MIME type and no encoding, while letting the caller choose the
     * content type.
     */
    public MessageContent(int slotId, String content, ContentType contentType) {
        this(slotId, content, contentType, EncodingType.NONE, MimeType.TEXT_MESSAGE, null);
    }

    /**
     * Unlike the shorter forms, this passes a null MIME type rather than TEXT_MESSAGE, so
     * getMimeType returns null until setMimeType is called.
     */
    public MessageContent(int slotId,
            String content, ContentType contentType,
            EncodingType encodingType) {
        this(slotId, content, contentType, encodingType, null, null);
    }

    public MessageContent(int slotId,
            String content, ContentType contentType,
            EncodingType encodingType, MimeType mimeType) {
        this(slotId, content, contentType, encodingType, mimeType, null);
    }

    public MessageContent(int slotId, String content, ContentType contentType,
            EncodingType encodingType, MimeType mimeType,
            String geoData) {
        mSlotId = slotId;
        mContent = content;
        mContentType = contentType;
        mEncodingType = encodingType;
        mMimeType = mimeType;
        mGeoData = geoData;
        // Logged only after every field is set, so the toString output shows the real values
        // instead of nulls.
        SLogger.dbg(TAG, slotId, "Constructor: " + this.toString(), LoggerTopic.MODULE);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public EncodingType getEncodingType() {
        return mEncodingType;
    }

    public MimeType getMimeType() {
        return mMimeType;
    }

    public void setMimeType(MimeType mimeType) {
        mMimeType = mimeType;
    }

    public void setGeoData(String geoData) {
        mGeoData = geoData;
    }

    public String getGeoData() {
        return mGeoData;
    }

    @Override
    public String toString() {
        // The slot id is left out. Null fields appear as the text "null", because
        // StringBuilder.append prints null references that way.
        return new StringBuilder().append("content: ").append(mContent)
                .append(", contentType: ").append(mContentType)
                .append(", encodingType: ").append(mEncodingType)
                .append(", mimeType: ").append(mMimeType)
                .append(", geoData: ").append(mGeoData).toString();
    }
}
