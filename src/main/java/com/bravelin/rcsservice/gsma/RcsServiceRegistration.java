/*
 * Reason codes for registration events, where getValue gives the int from 0 to 2 that crosses the
 * Binder.
 */
package com.bravelin.rcsservice.gsma;

public class RcsServiceRegistration {

    public enum ReasonCode {
        UNSPECIFIED(0),
        CONNECTION_LOST(1),
        BATTERY_LOW(2);

        final int mReasonCode;

        ReasonCode(int reason) {
            mReasonCode = reason;
        }

        public int getValue() {
            return mReasonCode;
        }
    }

}
