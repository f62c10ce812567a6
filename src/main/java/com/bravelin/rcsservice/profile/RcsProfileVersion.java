package com.bravelin.rcsservice.profile;

import java.util.Arrays;

/**
 * Profile versions known to the rule factories. Each constant carries a numeric build code, a
 * display name used in file names, a reflective name used to pick rules, and the value seen in
 * provisioning text.
 */
public enum RcsProfileVersion {
    UNSPECIFIED(0,"", "", ""),
    BASE(1, "Hotfix", "Hotfix", "hotfix"),

    BLACKBIRD(2, "Blackbird", "Bb", "joyn_blackbird"),
    CRANE_PRIORITY_RELEASE(3, "CranePriorityRelease", "Cpr", "joyn_cpr"),
    CRANE(4,"Crane", "Crane", "joyn_crane"),

    UNIVERSAL_PROFILE_10(5, "UniversalProfile1.0","Up10", "UP_1.0"),
    UNIVERSAL_PROFILE_20(6, "UniversalProfile2.0", "Up20", "UP_2.0"),
    UNIVERSAL_PROFILE_22(7, "UniversalProfile2.2", "Up22", "UP_2.2"),
    UNIVERSAL_PROFILE_23(8, "UniversalProfile2.3", "Up23", "UP_2.3");

    int mBuildVersionCode;
    /**
     * A simple pure text of name.  */
    String mName;

    /**
     * A simple pure text of name, require no-dash (-), no-space (' ')
     * and no-dot (.), used to select the matching rules.
     */
    String mReflectiveName;

    /** The value that declare in provisioning text. */
    String mProvisioningValue;

    RcsProfileVersion(int buildVersionCode, String name, String reflectiveName,
                      String provisioningValue) {
        mBuildVersionCode = buildVersionCode;
        mName = name;
        mReflectiveName = reflectiveName;
        mProvisioningValue = provisioningValue;
    }

    /**
     * Returns {@code UNSPECIFIED} default.
     */
    public static RcsProfileVersion fromBuildVersionCode(int value) {
        // Takes the first constant in declaration order with this code. Unknown codes, such as 9,
        // give UNSPECIFIED.
        final RcsProfileVersion defaultVersion = UNSPECIFIED;
        return Arrays.stream(values())
                .filter(version -> (version.mBuildVersionCode == value))
                .findFirst()
                .orElse(defaultVersion);
    }

    /**
     * Returns {@code UNSPECIFIED} default.
     */
    public static RcsProfileVersion fromProvisioningValue(String value) {
        final RcsProfileVersion defaultVersion = UNSPECIFIED;
        // A null or unmatched value gives UNSPECIFIED, because equals is called on the constant's
        // own value.
        return Arrays.stream(values())
                .filter(version -> (version.mProvisioningValue.equals(value)))
                .findFirst()
                .orElse(defaultVersion);
    }
}
