/*
 * Represents a user agent product token for one slot: a required description plus an optional
 * version, printed as description/version. valueOf rejects a null or empty description and turns a
 * null version into an empty string, which toString relies on.
 */
package com.bravelin.rcsservice.datamodels.useragent;

import com.bravelin.rcsservice.log.SLogger;

public class UserAgentProduct extends UserAgentIdentifier {
    private static final String TAG = "[DATM]";

    private final String mDescription;

    private final String mVersion;

    public static UserAgentProduct valueOf(int slotId, String description) {
        return UserAgentProduct.valueOf(slotId, description, "");
    }

    public static UserAgentProduct valueOf(int slotId, String description,
                                           String version) {
        if (description == null || description.isEmpty()) {
            throw new IllegalArgumentException("Description is null or empty.");
        }
        return new UserAgentProduct(slotId, description, version == null ? "" : version);
    }

    private UserAgentProduct(int slotId, String description, String version) {
        super(slotId);
        this.mDescription = description;
        this.mVersion = version;
        SLogger.dbg(TAG, mSlotId, "Constructor, mDescription: " + mDescription
                                    + ", mVersion: " + mVersion);
    }

    @Override
    Type getType() {
        SLogger.dbg(TAG, mSlotId, "getType, Type.PRODUCT: " + Type.PRODUCT);
        return Type.PRODUCT;
    }

    @Override
    public String toString() {
        // An empty version drops the slash, so ("Foo", "1.2") prints Foo/1.2 while ("Foo", null)
        // prints Foo.
        return mDescription + (mVersion.isEmpty() ? "" : "/" + mVersion);
    }
}
