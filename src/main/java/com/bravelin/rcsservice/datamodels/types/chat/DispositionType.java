/*
 * Maps each disposition notification kind to an integer code and a text label, and turns either
 * form back into a constant by scanning values() in declaration order, falling back to
 * INVALID_NOTIFICATION.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum DispositionType {
    INVALID_NOTIFICATION(0, "invalid"),
    DELIVERY_NOTIFICATION(1, "positive-delivery"),
    DISPLAY_NOTIFICATION(2, "display"),
    PROCESSING_NOTIFICATION(3, "processing"),
    DELIVERY_DISPLAY_NOTIFICATION(4, "positive-delivery, display"),
    BURNT_NOTIFICATION(5, "burnt"),
    NOTIFICATION_MAX(6, "notification-max");

    private final int mValue;
    private final String mText;
    DispositionType(int value, String text) {
        mValue = value;
        mText = text;
    }

    public int getInt() {
        return mValue;
    }

    public String getText() {
        return mText;
    }

    public static DispositionType fromString(String text) {
        for (DispositionType e : DispositionType.values()) {
            // Case is ignored, so "DISPLAY" gives DISPLAY_NOTIFICATION. The combined label must
            // match whole, comma and space included. A null text matches nothing.
            if (e.mText.equalsIgnoreCase(text)) {
                return e;
            }
        }
        return INVALID_NOTIFICATION;
    }

    public static DispositionType getEnumByInt(int value) {
        for (DispositionType e : DispositionType.values()) {
            if (e.getInt() == value) {
                return e;
            }
        }
        return INVALID_NOTIFICATION;
    }
}
