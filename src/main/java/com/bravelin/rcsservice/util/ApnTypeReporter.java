/*
 * Throws IllegalArgumentException whose message is the text followed by the offending value.
 */
package com.bravelin.rcsservice.util;

public class ApnTypeReporter {
    private ApnTypeReporter() {}
    public static void report(String message, Object bugValue) { throw new IllegalArgumentException(message + bugValue); }
}
