/*
 * Holds four client-identity strings (RCS version, RCS profile, client vendor and client version),
 * set once at construction and read back through getters; nothing is checked, so null or empty
 * values pass through unchanged.
 */
package com.bravelin.rcsservice.deviceprovisioning;

public class RcsClientConfiguration {

    private final String mRcsVersion;
    private final String mRcsProfile;
    private final String mClientVendor;
    private final String mClientVersion;

    public RcsClientConfiguration(String rcsVersion, String rcsProfile, String clientVendor,
                                  String clientVersion) {
        mRcsVersion = rcsVersion;
        mRcsProfile = rcsProfile;
        mClientVendor = clientVendor;
        mClientVersion = clientVersion;
    }


    public String getRcsVersion() {
        return mRcsVersion;
    }

    /**
     * Returns the value passed as rcsProfile.
     */
    public String getRcsProfileVersion() {
        return mRcsProfile;
    }

    public String getClientVendor() {
        return mClientVendor;
    }

    public String getClientVersion() {
        return mClientVersion;
    }
}
