package com.bravelin.rcsservice.interfaces.enrichedcalling.core;

/**
 * The matching rule belongs to the implementation; this interface fixes only a boolean answer for
 * each pair of numbers.
 */
public interface EnCallContactMatcher {
    /**
     * Checks if given phoneNumber is true match same as another phone no
     *
     * @param contactNumber the phone number of outgoing or incoming session
     * @param otherNumber   the candidate against which the number link has to be verified
     * @return true if the number is same , false otherwise
     */
    boolean matches(String contactNumber, String otherNumber);
}
