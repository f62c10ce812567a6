/*
 * Result states with int codes. getEnumByInt scans the values and returns UNKNOWN when none
 * matches, so 0 and any unmatched int both give UNKNOWN.
 */
package com.bravelin.rcsservice.maap;

public enum HttpStatus {
    UNKNOWN(0),
    SUCCESS(1),
    FAILED(2);

    private final int mValue;

    HttpStatus(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    public static HttpStatus getEnumByInt(int value) {
        HttpStatus status = UNKNOWN;
        for (HttpStatus s : HttpStatus.values()) {
            if (s.mValue == value) {
                status = s;
                break;
            }
        }
        return status;
    }
}
