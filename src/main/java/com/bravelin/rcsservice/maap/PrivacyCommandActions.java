/*
 * Pairs each privacy command with an int code and a lowercase action string. Both lookups scan the
 * values in order and return UNKNOWN when nothing matches, so -1, "unknown", and any unmatched
 * input all give UNKNOWN.
 */
package com.bravelin.rcsservice.maap;

public enum PrivacyCommandActions {

    ALIASON(0, "aliason"),
    ALIASOFF(1, "aliasoff"),
    ALIASLINK(2, "aliaslink"),
    /**
     * The action string is the plural "fetchsettings", and getEnumByString matches only that form.
     */
    FETCHSETTING(3, "fetchsettings"),
    UNKNOWN (-1, "unknown");

    private final int mValue;
    private final String mAction;

    PrivacyCommandActions(int value, String action) {
        mValue = value;
        mAction = action;
    }

    public int getInt() {
        return mValue;
    }

    public String getAction() {
        return mAction;
    }

    public static PrivacyCommandActions getEnumByInt(int value) {
        PrivacyCommandActions action = PrivacyCommandActions.UNKNOWN;
        for (PrivacyCommandActions c : PrivacyCommandActions.values())
            if (c.mValue == value) {
                action = c;
                break;
            }
        return action;
    }

    /**
     * The match is exact and case-sensitive, so "AliasOn" gives UNKNOWN. A null argument also
     * gives UNKNOWN, since equals(null) is false.
     */
    public static PrivacyCommandActions getEnumByString(String actionStr) {
        PrivacyCommandActions action = PrivacyCommandActions.UNKNOWN;
        for (PrivacyCommandActions c : PrivacyCommandActions.values())
            if (c.mAction.equals(actionStr)) {
                action = c;
                break;
            }
        return action;
    }
}
