/*
 * Holds one part of a multipart body as a content type, a content id and raw bytes, with no
 * parsing or validation; the two constants are the header names, including their trailing colon.
 */
package com.bravelin.rcsservice.uce;

public class PartialContent {
    public static final String CONTENT_TYPE = "Content-Type:";
    public static final String CONTENT_ID = "Content-ID:";
    private String mContentType;
    private String mContentId;
    private byte[] mBody;

    public void setContentType(String type) {
        mContentType = type;
    }
    public String getContentType() {
        return mContentType;
    }

    public void setContentId(String id) {
        mContentId = id;
    }
    public String getContentId() {
        return mContentId;
    }

    /**
     * Keeps the array reference as given, so later changes to the caller's array show through
     * getBody.
     */
    public void setBody(byte[] body) {
        mBody = body;
    }
    public byte[] getBody() {
        return mBody;
    }
}
