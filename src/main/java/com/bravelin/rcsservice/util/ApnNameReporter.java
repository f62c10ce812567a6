/*
 * Turns an unexpected APN name into a thrown IllegalArgumentException.
 */
package com.bravelin.rcsservice.util;

public class ApnNameReporter {
    private ApnNameReporter() {}
    public static void report(String message) { throw new IllegalArgumentException(message); }
}
