/*
 * Maps integer registration codes to named registration states and gives a readable form of each.
 * getEnumByValue scans the constants in order and returns the first one whose code matches.
 */
package com.bravelin.rcsservice.datamodels.types.registration;

/**
 * Enum for RegistrationState
 */
public enum RegistrationState {

    REGISTERED(0), REGISTERING(1), DEREGISTERING(2), DEREGISTERED(3),
    UNSPECIFIED(4);
    private final int mValue;

    RegistrationState(int connState) {
        this.mValue = connState;
    }

    /**
     * Method to get RegistrationState type based on integer value of RegistrationState
     */
    public static RegistrationState getEnumByValue(int registrationState) {
        // Codes with no match fall back to UNSPECIFIED, so 7 or -1 give UNSPECIFIED just as 4
        // does.
        RegistrationState state = UNSPECIFIED;

        for (RegistrationState e : RegistrationState.values()) {
            if (registrationState == e.mValue) {
                state = e;
                break;
            }
        }
        return state;
    }

    @Override
    public String toString() {
        return "Name: " + this.name() + " Value: " + this.mValue;
    }
}
