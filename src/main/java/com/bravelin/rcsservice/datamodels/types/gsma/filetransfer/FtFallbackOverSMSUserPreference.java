/*
 * Maps integer codes to three preference constants and back: getValue gives a constant's code, and
 * getEnumByInt finds the constant for a code.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

public enum FtFallbackOverSMSUserPreference {
    NEVER_SEND(-1),
    ALWAYS_RESEND(0),
    ALWAYS_ASK(1);

    final int mFtFallbackDefault;

    private FtFallbackOverSMSUserPreference(int value) {
        mFtFallbackDefault = value;
    }

    public int getValue() {
        return mFtFallbackDefault;
    }

    public static FtFallbackOverSMSUserPreference getEnumByInt(int value) {
        for (FtFallbackOverSMSUserPreference s : FtFallbackOverSMSUserPreference.values()) {
            if (s.getValue() == value) {
                return s;
            }
        }
        // Any code other than -1, 0 or 1 falls back to ALWAYS_RESEND, so 5 yields ALWAYS_RESEND.
        return ALWAYS_RESEND;
    }
}
