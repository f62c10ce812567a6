/*
 * Pairs each messaging mode with a fixed int code, and getEnumByInt converts a stored int back by
 * scanning every constant.
 */
package com.bravelin.rcsservice.datamodels.types.gsma;

public enum MessagingMode {
    NONE(0),
    INTEGRATED(1),
    CONVERGED(2),
    SEAMLESS(3),
    ;

    final int mMessagingMode;

    MessagingMode(int messagingMode) {
        mMessagingMode = messagingMode;
    }

    public int getValue() {
        return mMessagingMode;
    }

    public static MessagingMode getEnumByInt(int value) {
        for (MessagingMode messagingMode: MessagingMode.values()) {
            if (messagingMode.getValue() == value) {
                return messagingMode;
            }
        }

        // Unknown codes such as 4 or -1 fall back to NONE, the same constant that 0 maps to.
        return NONE;
    }
}
