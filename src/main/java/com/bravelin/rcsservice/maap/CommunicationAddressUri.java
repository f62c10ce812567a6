/*
 * Holds one URI entry of a communication address, with its URI type, the URI and a label, and
 * renders it as a comma-joined string; the URI and its type can only be set from within the
 * package.
 */
package com.bravelin.rcsservice.maap;

class CommunicationAddressUri {
    private String mAddUriType;
    private String mAddUri;
    private String mLabel;
    private static final String LIST_SEPARATOR = ",";

    public String getAddUriType() {
        return mAddUriType;
    }

    void setAddUriType(String addUriType) {
        this.mAddUriType = addUriType;
    }

    String getAddUri() {
        return mAddUri;
    }

    void setAddUri(String addUri) {
        this.mAddUri = addUri;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    @Override
    public String toString() {
        // Output order is type, URI, label, so type "web", URI "u1" and label "Main" give
        // "web,u1,Main"; null fields print as "null".
        StringBuilder sb = new StringBuilder();

        sb.append(mAddUriType);
        sb.append(LIST_SEPARATOR);

        sb.append(mAddUri);
        sb.append(LIST_SEPARATOR);

        sb.append(mLabel);

        return sb.toString();
    }
}
