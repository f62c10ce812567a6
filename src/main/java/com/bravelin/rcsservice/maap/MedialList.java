/*
 * Package-private holder for one media entry's four strings, set and read through plain accessors,
 * with toString joining them for output.
 */
package com.bravelin.rcsservice.maap;

class MedialList {
    private static final String LIST_SEPARATOR = ",";
    private String mMediaContent;
    private String mMediaUrl;
    private String mContent;
    private String mLabel;

    public String getMediaContent() {
        return mMediaContent;
    }

    public void setMediaContent(String mMediaContent) {
        this.mMediaContent = mMediaContent;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public void setMediaUrl(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    @Override
    public String toString() {
        // Values are joined in a fixed order with no escaping, and unset fields print as "null":
        // with only the URL set to "u", the result is "null,u,null,null".
        return mMediaContent + LIST_SEPARATOR + mMediaUrl + LIST_SEPARATOR + mContent + LIST_SEPARATOR + mLabel;
    }
}
