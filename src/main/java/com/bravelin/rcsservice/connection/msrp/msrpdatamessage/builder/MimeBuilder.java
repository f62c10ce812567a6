/*
 * Chained builder for the three MIME header strings held by MimeData; obtain it from aMimeData,
 * set values, then call build.
 */
package com.bravelin.rcsservice.connection.msrp.msrpdatamessage.builder;

public final class MimeBuilder {
    /**
     * Public fields may be assigned directly; contentId can be set only that way and is null in
     * build otherwise.
     */
    public String contentDescription;
    public String contentDisposition;
    public String contentId;

    private MimeBuilder() {

    }

    public static MimeBuilder aMimeData() {
        return new MimeBuilder();
    }

    public MimeBuilder withContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public MimeBuilder withContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
        return this;
    }


    public MimeData build() {
        return new MimeData(contentDescription, contentDisposition, contentId);
    }
}
