/*
 * Produces a TelephonyEvent through get, which declares IllegalStateException as a possible
 * failure.
 */
package com.bravelin.rcsservice.util.telephony;

public interface TelephonyEventAction {

    TelephonyEvent get() throws IllegalStateException;
}
