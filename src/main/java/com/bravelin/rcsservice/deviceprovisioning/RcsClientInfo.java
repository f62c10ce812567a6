/*
 * Immutable holder of four version and vendor strings that can be written as one semicolon-joined
 * string and parsed back. Equality and hashing cover all four fields.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.util.StringUtil;

import java.util.Objects;
import java.util.StringJoiner;


public class RcsClientInfo {
    /**
     * The field count a stored string must split into; the INDEX constants give each field's
     * position.
     */
    private static final int LENGTH_STORED_CLIENT_INFO = 4;
    private static final int INDEX_RCS_VERSION = 0;
    private static final int INDEX_RCS_PROFILE_VERSION = 1;
    private static final int INDEX_CLIENT_VENDOR = 2;
    private static final int INDEX_CLIENT_VERSION = 3;

    private final String mRcsVersion;
    private final String mProfileVersion;
    private final String mClientVendor;
    private final String mClientVersion;

    RcsClientInfo(String rcsVersion, String profileVersion, String clientVendor, String clientVersion) {
        mRcsVersion = rcsVersion;
        mProfileVersion = profileVersion;
        mClientVendor = clientVendor;
        mClientVersion = clientVersion;
    }

    public String getVersion() {
        return mRcsVersion;
    }

    public String getProfileVersion() {
        return mProfileVersion;
    }

    public String getClientVendor() {
        return mClientVendor;
    }

    public String getClientVersion() {
        return mClientVersion;
    }

    @Override
    public String toString() {
        return "RcsClientInfo{" +
                "mRcsVersion='" + mRcsVersion + '\'' +
                ", mProfileVersion='" + mProfileVersion + '\'' +
                ", mClientVendor='" + mClientVendor + '\'' +
                ", mClientVersion='" + mClientVersion + '\'' +
                '}';
    }

    public String toDataString() {
        // The result is rcsVersion;profileVersion;vendor;clientVersion. StringJoiner writes a null
        // field as the text "null". Parsing gives back the same fields only if no field contains a
        // semicolon, because an extra separator changes the split count.
        return (new StringJoiner(";")).add(mRcsVersion).add(mProfileVersion).add(mClientVendor).add(mClientVersion).toString();
    }

    /**
     * Throws IllegalArgumentException for null or empty input, a wrong field count, or an empty
     * vendor or client version.
     */
    public static RcsClientInfo fromDataString(final String in) throws IllegalArgumentException {
        if (!StringUtil.isEmpty(in)) {
            // String.split drops trailing empty strings, so "a;b;c;" gives three parts and fails
            // the count check with "stored data string is invalid" rather than the empty-field
            // message.
            String[] args = in.split(";");
            if (args.length == LENGTH_STORED_CLIENT_INFO) {
                String rcsVersion = args[INDEX_RCS_VERSION];
                String profileVersion = args[INDEX_RCS_PROFILE_VERSION];
                String clientVendor = args[INDEX_CLIENT_VENDOR];
                String clientVersion = args[INDEX_CLIENT_VERSION];

                // Only a missing middle field reaches this check as empty, as in "a;b;;d", whose
                // vendor is "". Empty RCS or profile versions are accepted, as in ";b;c;d".
                if(StringUtil.isEmpty(clientVendor) || StringUtil.isEmpty(clientVersion)) {
                    throw new IllegalArgumentException("stored argument(s) is(are) invalid:" + in);
                }

                return new RcsClientInfo(rcsVersion, profileVersion, clientVendor, clientVersion);
            } else {
                throw new IllegalArgumentException("stored data string is invalid:" + in);
            }
        } else {
            throw new IllegalArgumentException("data string is null or empty");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means an instance of a subclass never equals an RcsClientInfo,
        // even with matching fields.
        if (o == null || getClass() != o.getClass()) return false;
        RcsClientInfo that = (RcsClientInfo) o;
        return Objects.equals(mRcsVersion, that.mRcsVersion) && Objects.equals(mProfileVersion, that.mProfileVersion) && Objects.equals(mClientVendor, that.mClientVendor) && Objects.equals(mClientVersion, that.mClientVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects hash alike.
        return Objects.hash(mRcsVersion, mProfileVersion, mClientVendor, mClientVersion);
    }
}
