/*
 * Holds one part of a chatbot message: its parent message ID, its own part ID, MIME type, content,
 * and file and thumbnail locations, all read and written through the IChatbotMessagePart getters
 * and setters. The part ID is generated at random on creation and can be replaced later.
 */
package com.bravelin.rcsservice.maap;

import com.bravelin.rcsservice.interfaces.maap.IChatbotMessagePart;

import java.util.UUID;

public class ChatbotMessagePart implements IChatbotMessagePart {
    private String mBotMessageId;
    private String mPartMessageId;
    private String mMimeType;
    private String mFileServerUrl;
    private String mContent;
    private String mThumbnailUrl;
    private String mThumbnailLocation;

    /**
     * Creates a ChatbotMessagePart Object
     *
     * @param botmessageid ID which provides the info of unique chatbot message
     * @param mimeType MIME type of message
     */
    public ChatbotMessagePart(String botmessageid, String mimeType) {
        mBotMessageId = botmessageid;
        mMimeType = mimeType;
        // URL and thumbnail fields start as empty strings rather than null, while content stays
        // null until setContent is called.
        mFileServerUrl = "";
        mThumbnailLocation = "";
        mThumbnailUrl = "";
        mPartMessageId = generateId();
    }

    @Override
    public String getBotMessageId() {
        return mBotMessageId;
    }

    @Override
    public void setBotMessageId(String botmessageid) {
        mBotMessageId = botmessageid;
    }

    @Override
    public String getPartMessageId() {
        return mPartMessageId;
    }

    @Override
    public void setPartMessageId(String partmessageid) {
        // Replaces the ID generated in the constructor; nothing here checks the new value for
        // uniqueness.
        mPartMessageId = partmessageid;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public void setMimeType(String mimetype) {
        mMimeType = mimetype;
    }

    @Override
    public String getFileServerUrl() {
        return mFileServerUrl;
    }

    @Override
    public void setFileServerUrl(String fileServerUrl) {
        mFileServerUrl = fileServerUrl;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    @Override
    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    @Override
    public String getThumbnailLocation() {
        return mThumbnailLocation;
    }

    @Override
    public void setThumbnailLocation(String thumbnailLocation) {
        mThumbnailLocation = thumbnailLocation;
    }

    /**
     * Takes the low 64 bits of a random UUID and prints them as unsigned hex. A random UUID's
     * variant bits set the top bit of that half, so the result is always 16 hex digits starting
     * with 8, 9, a or b; for example, bits 0xa1b2c3d4e5f60718 give "a1b2c3d4e5f60718".
     */
    String generateId() {
        return Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
    }
}
