/*
 * Holds one URL and label pair behind plain getters and setters and joins the two with a comma in
 * toString.
 */
package com.bravelin.rcsservice.maap;

/**
 * One web-entry of a chatbot's web-resources: its URL and label.
 */
class WebResources {
    private static final String LIST_SEPARATOR = ",";
    private String mUrl;
    private String mLabel;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        // Example: URL "u" and label "l" give "u,l"; a null field prints as null.
        return mUrl + LIST_SEPARATOR + mLabel;
    }
}
