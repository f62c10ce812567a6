/*
 * Immutable holder for the MIME description, disposition and ID strings, built by MimeBuilder
 * through its protected constructor.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder;

/**
 * MIME data container
 */
public class MimeData {
    public final String contentDescription;
    public final String contentDisposition;
    public final String contentId;

    protected MimeData(String contentDescription, String contentDisposition, String contentId) {
        this.contentDescription = contentDescription;
        this.contentDisposition = contentDisposition;
        this.contentId = contentId;
    }

    /**
     * Each value is printed inside single quotes, so a missing value shows as 'null' rather than
     * an empty string.
     */
    @Override
    public String toString() {
        return "MimeData{" +
                "contentDescription='" + contentDescription + '\'' +
                ", contentDisposition='" + contentDisposition + '\'' +
                ", contentId='" + contentId + '\'' +
                '}';
    }
}
