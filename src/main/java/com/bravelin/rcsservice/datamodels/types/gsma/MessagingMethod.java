/*
 * Maps messaging-method int codes to enum constants and back. getEnumByInt scans values() linearly
 * and returns the constant whose code matches.
 */
package com.bravelin.rcsservice.datamodels.types.gsma;

public enum MessagingMethod {
    AUTOMATIC(0),
    RCS_CLIENT(1),
    THIRD_PARTY(2),
    ;

    final int mMessagingMethod;

    MessagingMethod(int messagingMethod) {
        mMessagingMethod = messagingMethod;
    }

    public int getValue() {
        return mMessagingMethod;
    }

    public static MessagingMethod getEnumByInt(int value) {
        for (MessagingMethod messagingMethod: MessagingMethod.values()) {
            if (messagingMethod.getValue() == value) {
                return messagingMethod;
            }
        }

        // Any unmatched int, such as 7, yields RCS_CLIENT rather than AUTOMATIC or null.
        return RCS_CLIENT;
    }
}
