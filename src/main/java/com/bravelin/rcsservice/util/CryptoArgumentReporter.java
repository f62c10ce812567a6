/*
 * Turns a bad crypto argument into a thrown IllegalArgumentException.
 */
package com.bravelin.rcsservice.util;

public class CryptoArgumentReporter {
    private CryptoArgumentReporter() {}
    public static void report(String message) { throw new IllegalArgumentException(message); }
}
