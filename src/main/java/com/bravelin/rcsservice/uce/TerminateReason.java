package com.bravelin.rcsservice.uce;

public enum TerminateReason {
    /**
     * UNSPECIFIED is -1, outside the 0 to 6 range of the reasons, and is also the lookup fallback.
     */
    UNSPECIFIED(-1),
    /** The subscription has been terminated because the resource is being unsubscribed */
    DEACTIVATED(0),

    /**
     * The subscription has been terminated, but the subscriber SHOULD retry immediately with a new
     * subscription. One primary use of such a status code is to allow migration of subscriptions
     * between nodes. The "retry-after" parameter has no semantics for "probation".
     */
    PROBATION(1),

    REJECTED(2),

    /**
     * The subscription has been terminated because it was not refreshed before it expired and the
     * server was unable to notify the subscriber before the subscription expired.
     */
    TIMEOUT(3),

    /**
     * The subscription has been terminated because a notifier is unable to provide notifications
     * for long enough to exceed the expiry time requested by the subscriber
     */
    GIVEUP(4),

    /** The subscription has been terminated because the resource does not exist */
    NORESOURCE(5),

    INVARIANT(6);

    private final int mValue;

    TerminateReason(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
    /**
     * The first constant with a matching value wins, so values must stay unique. Anything
     * unmatched returns UNSPECIFIED, never null.
     */
    public static TerminateReason getEnumByValue(int value) {
        TerminateReason result = UNSPECIFIED;

        for (TerminateReason item : TerminateReason.values()) {
            if (item.mValue == value) {
                result = item;
                break;
            }
        }

        return result;
    }
}
