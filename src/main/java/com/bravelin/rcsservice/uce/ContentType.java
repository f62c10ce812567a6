/*
 * Pairs each content type with a fixed integer code and converts codes back into constants.
 */
package com.bravelin.rcsservice.uce;

public enum ContentType {
    CONTACT_URI(0),
    XML_PIDF(1),
    XML_RESLIST(2),
    MULTIPART_RELATED(3),
    UNSPECIFIED(-1);

    private final int mValue;

    ContentType(int value) {
        mValue = value;
    }

    /**
     * Scans every constant in declaration order; an unmatched code such as 7 returns UNSPECIFIED,
     * whose own code is -1.
     */
    public static ContentType getEnumByValue(int value) {
        ContentType result = UNSPECIFIED;

        for (ContentType item : ContentType.values()) {
            if (item.mValue == value) {
                result = item;
                break;
            }
        }

        return result;
    }
    public int getValue() {
        return mValue;
    }
}
