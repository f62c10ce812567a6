package com.bravelin.rcsservice.datamodels.types.registration;

public class CapabilityParameters {
    private final int mCapability;
    private final int mExtendedCapability;
    private final long mDelegateCapability;

    public CapabilityParameters(int capability, int extCapability, long delegate) {
        mCapability = capability;
        mExtendedCapability = extCapability;
        mDelegateCapability = delegate;
    }

    /**
     * Splits one 64-bit value: the low 32 bits go to mCapability and the high 32 bits to
     * mExtendedCapability. For example, 0x0000000500000003L gives capability 3 and extended 5.
     */
    public CapabilityParameters(long capability, long delegate) {
        mCapability = (int)capability;
        mExtendedCapability = (int)(capability >> 32);
        mDelegateCapability = delegate;
    }

    /**
     * Returns the base legacy SIP Capability supported.
     */
    public int getCapability() {
        return mCapability;
    }

    /**
     * Returns the base legacy SIP Extended Capability supported.
     */
    public int getExtendedCapability() {
        return mExtendedCapability;
    }

    public long getCombinedCapability() {
        // Integer.toUnsignedLong keeps a negative mCapability from sign-extending over the high
        // half. For example, capability 0x80000000 with extended 0 gives 0x0000000080000000, not
        // 0xFFFFFFFF80000000. This is the inverse of the long constructor.
        return (long)mExtendedCapability << 32 | Integer.toUnsignedLong(mCapability);
    }

    /**
     * Returns the base SIP Delegate Capability supported.
     */
    public long getDelegateCapability() {
        return mDelegateCapability;
    }

    /** Returns true if current capability parameters equals pass in parameters.*/
    public boolean equals(CapabilityParameters other) {
        return this.mCapability == other.mCapability &&
                this.mExtendedCapability == other.mExtendedCapability &&
                this.mDelegateCapability == other.mDelegateCapability;
    }
}
