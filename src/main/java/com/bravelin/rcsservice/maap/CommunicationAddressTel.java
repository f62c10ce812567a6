/*
 * Holds one telephone entry of a communication address, with its number, type and label, and
 * renders it as a comma-joined string.
 */
package com.bravelin.rcsservice.maap;

class CommunicationAddressTel {
    private String mTelString;
    private String mTelType;
    private String mLabel;
    private static final String LIST_SEPARATOR = ",";

    public String getTelString() {
        return mTelString;
    }

    public void setTelString(String telString) {
        this.mTelString = telString;
    }

    public String getTelType() {
        return mTelType;
    }

    public void setTelType(String telType) {
        this.mTelType = telType;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    @Override
    public String toString() {
        // Fields are joined in the fixed order number, type, label, and null fields print as
        // "null", so "+15551234", null, "Home" yields "+15551234,null,Home".
        StringBuilder sb = new StringBuilder();

        sb.append(mTelString);
        sb.append(LIST_SEPARATOR);

        sb.append(mTelType);
        sb.append(LIST_SEPARATOR);

        sb.append(mLabel);

        return sb.toString();
    }
}
