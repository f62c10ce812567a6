/*
 * Lists the RCS versions with a numeric id, a provisioning string and a reflective name, and maps
 * ids or provisioning strings to a version with RCS53 as the default.
 */
package com.bravelin.rcsservice.profile;

import java.util.Arrays;

public enum RcsVersion {
    RCS50(0, "5.1", "50"),
    RCS51(1, "5.1B", "51"),
    RCS52(2, "5.2","52"),
    RCS53(3, "5.2", "53"),
    RCS60(4, "6.0", "60"),
    RCS70(5, "7.0", "70"),
    RCS80(6, "8.0", "80"),
    RCS90(7, "9.0", "90"),
    ;

    int mValue;
    String mProvisioningValue;
    String mReflectiveName;

    RcsVersion(int value, String provisioningValue, String reflectiveName) {
        mValue = value;
        mProvisioningValue = provisioningValue;
        mReflectiveName = reflectiveName;
    }

    /**
     * Returns {@code RCS53} default.
     */
    public static RcsVersion from(int id) {
        final RcsVersion defaultVersion = RCS53;
        return Arrays.stream(values())
                .filter(version -> (version.mValue == id))
                .findFirst()
                .orElse(defaultVersion);
    }

    /**
     * Returns {@code RCS53} default.
     */
    public static RcsVersion fromProvisioningValue(String id) {
        // Returns the first match in declaration order, so "5.2" gives RCS52 and "5.1" gives
        // RCS50; unknown strings and null give RCS53.
        final RcsVersion defaultVersion = RCS53;
        return Arrays.stream(values())
                .filter(version -> (version.mProvisioningValue.equals(id)))
                .findFirst()
                .orElse(defaultVersion);
    }

}
