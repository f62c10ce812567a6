/*
 * Enumerates two log security levels with integer values, SECURE 0 and INSECURE 1.
 */
package com.bravelin.rcsservice.log;

public enum LogSecurityLevel {
    SECURE(0),
    INSECURE(1),
    ;

    private final int mLevel;

    LogSecurityLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }
}
