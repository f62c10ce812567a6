/*
 * Parcelable record of a slot's registration state: associated URIs, capability bits, APN type,
 * radio technology, SIP delegate capability, PDN and RAT change flags, disconnection codes,
 * features and service state. Capabilities are held as one 64-bit value plus its two 32-bit
 * halves, and only the halves travel in the parcel. Every change to the combined value therefore
 * goes through splitCapabilities, and the parcel constructor rebuilds the combined value from the
 * halves.
 */
package com.bravelin.rcsservice.datamodels.types.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;

public class RegistrationInfo implements Parcelable {
    private static final String TAG = "[REGI]";
    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<RegistrationInfo> CREATOR =
            new Parcelable.Creator<RegistrationInfo>() {
                @Override
                public RegistrationInfo createFromParcel(Parcel in) {
                    return new RegistrationInfo(in);
                }

                @Override
                public RegistrationInfo[] newArray(int size) {
                    return new RegistrationInfo[size];
                }
            };
    private int mSlotId;
    /**
     * Raw list filled with strings by readStringList; the setter stores any list by reference.
     */
    private List mAssociatedUris;

    // mExtCapabilities in the upper 32 bits, mCapabilities in the lower 32 bits
    private long mCombinedCapabilities;

    // Upper 32 bits of the combined capabilities
    private int mExtCapabilities;

    // Lower 32 bits of the combined capabilities
    private int mCapabilities;

    private int mApnType;
    private int mRadioTech;
    private boolean mIsVoiceOverPSAvailable;
    private long mSipDelegateCapability;
    private boolean mIsPDNChange;
    private boolean mIsRatChange;
    private int mDisconnectionCode;
    private int mDisconnectionExtCode;
    private int mFeatures;
    private int mServiceState;

    public RegistrationInfo(int slotId) {
        mAssociatedUris = new ArrayList();
        mSlotId = slotId;
    }

    protected RegistrationInfo(Parcel in) {
        mAssociatedUris = new ArrayList();
        in.readStringList(mAssociatedUris);
        // Only the lower capability half is read here; the extended half follows the change flags,
        // matching writeToParcel.
        mCapabilities = in.readInt();
        mApnType = in.readInt();
        mRadioTech = in.readInt();
        mSipDelegateCapability = in.readLong();
        mIsPDNChange = in.readBoolean();
        mIsRatChange = in.readBoolean();
        // Integer.BYTES is 4; with fewer bytes left, the extended half is taken as 0.
        if (in.dataAvail() >= Integer.BYTES) {
            mExtCapabilities = in.readInt();
        } else {
            mExtCapabilities = 0;
        }
        // toUnsignedLong stops a negative lower half from sign-extending over the upper bits:
        // lower 0xFFFFFFFF with extended 1 gives 0x1FFFFFFFF, not -1.
        mCombinedCapabilities = ((long)mExtCapabilities << 32) |
                Integer.toUnsignedLong(mCapabilities);
        mDisconnectionCode = in.readInt();
        mDisconnectionExtCode = in.readInt();
        mFeatures = in.readInt();
        mServiceState = in.readInt();
    }

    /**
     * Must write in the exact order the Parcel constructor reads. mSlotId and
     * mIsVoiceOverPSAvailable are not written, so a copy read back has slot 0 and the flag false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mAssociatedUris);
        dest.writeInt(mCapabilities);
        dest.writeInt(mApnType);
        dest.writeInt(mRadioTech);
        dest.writeLong(mSipDelegateCapability);
        dest.writeBoolean(mIsPDNChange);
        dest.writeBoolean(mIsRatChange);
        dest.writeInt(mExtCapabilities);
        dest.writeInt(mDisconnectionCode);
        dest.writeInt(mDisconnectionExtCode);
        dest.writeInt(mFeatures);
        dest.writeInt(mServiceState);
    }

    /**
     * 0 marks the parcel as holding no file descriptors.
     */
    public int describeContents() {
        SLogger.dbg(TAG, mSlotId, "describeContents: " + 0);
        return 0;
    }

    /**
     * Returns the stored list itself, so callers' changes alter this object.
     */
    public List getAssociatedUris() {
        return this.mAssociatedUris;
    }

    public void setAssociatedUris(List associatedUris) {
        this.mAssociatedUris = associatedUris;
    }

    public long getCapabilities() {
        return mCombinedCapabilities;
    }

    public void setCapabilities(long capabilities) {
        // Sets the combined value and refreshes both halves so the next writeToParcel sends it.
        this.mCombinedCapabilities = capabilities;
        splitCapabilities();
    }

    /** Keeps the two halves, which go into the parcel, in step with the combined value. */
    private void splitCapabilities() {
        // The int cast keeps the low 32 bits and >>> shifts in zeros, so 0x0000000500000003 gives
        // 3 and 5.
        mCapabilities = (int) mCombinedCapabilities;
        mExtCapabilities = (int) (mCombinedCapabilities >>> 32);
    }

    public void addCapability(long capability) {
        SLogger.dbg(TAG, mSlotId, "addCapability : 0x" + Long.toHexString(capability));
        // ORs in every bit of the mask; bits already set stay set.
        mCombinedCapabilities = mCombinedCapabilities | capability;
        splitCapabilities();
    }

    public void removeFeature(long capability) {
        SLogger.dbg(TAG,
                mSlotId,
                "removeFeature : 0x" + Long.toHexString(capability));
        // Clears the mask's bits from the combined capabilities; mFeatures is not touched.
        mCombinedCapabilities = mCombinedCapabilities & ~capability;
        splitCapabilities();
    }

    public int getApnType() {
        return mApnType;
    }

    public void setApnType(int apnType) {
        this.mApnType = apnType;
    }

    public int getRadioTech() {
        return mRadioTech;
    }

    public void setRadioTech(int radioTech) {
        this.mRadioTech = radioTech;
    }

    public boolean isCapable(long capability) {
        // True only when all bits of the mask are set: with capabilities 0x6, mask 0x2 is true and
        // 0x3 false, and a mask of 0 is always true.
        boolean isTrue = (mCombinedCapabilities & capability) == capability;
        SLogger.dbg(TAG,
                mSlotId,
                "existing capabilities [0x" + Long.toHexString(mCombinedCapabilities)
                        + "] checking capability[0x" + Long.toHexString(capability)
                        + "] isCapable : " + isTrue);
        return isTrue;
    }

    public boolean isVoiceOverPSAvailable() {
        return mIsVoiceOverPSAvailable;
    }

    public void setVoiceOverPSAvailable(boolean voiceOverPSAvailable) {
        this.mIsVoiceOverPSAvailable = voiceOverPSAvailable;
    }

    public long getSipDelegateCapability() {
        return mSipDelegateCapability;
    }

    public void setSipDelegateCapability(long sipDelegateCapability) {
        this.mSipDelegateCapability = sipDelegateCapability;
    }

    public String toString() {
        return "RegistrationInfo{"
                + "mSlotId="
                + mSlotId
                + ", mAssociatedUris="
                + mAssociatedUris
                + ", mCombinedCapabilities="
                + mCombinedCapabilities
                + ", mExtCapabilities="
                + mExtCapabilities
                + ", mCapabilities="
                + mCapabilities
                + ", mApnType="
                + mApnType
                + ", mRadioTech="
                + mRadioTech
                + ", mIsVoiceOverPSAvailable="
                + mIsVoiceOverPSAvailable
                + ", mSipDelegateCapability="
                + mSipDelegateCapability
                + ", mIsPDNChange="
                + mIsPDNChange
                + ", mIsRatChange="
                + mIsRatChange
                + ", mDisconnectionCode="
                + mDisconnectionCode
                + ", mDisconnectionExtCode="
                + mDisconnectionExtCode
                + ", mFeatures="
                + mFeatures
                + ", mServiceState="
                + mServiceState
                + '}';
    }

    public boolean equals(Object obj) {
        if (obj instanceof RegistrationInfo) {
            RegistrationInfo info = (RegistrationInfo) obj;
            // Compares the capability halves, which track the combined value, and compares URIs by
            // size plus containsAll so their order does not matter. Slot id, change flags,
            // disconnection codes, features and service state are ignored.
            return mIsVoiceOverPSAvailable == info.mIsVoiceOverPSAvailable
                    && mRadioTech == info.mRadioTech
                    && mApnType == info.mApnType
                    && mCapabilities == info.mCapabilities
                    && mExtCapabilities == info.mExtCapabilities
                    && mSipDelegateCapability == info.mSipDelegateCapability
                    && mAssociatedUris.size() == info.mAssociatedUris.size()
                    && mAssociatedUris.containsAll(info.mAssociatedUris);
        }
        return false;
    }

    public boolean getIsPDNChange() {
        return mIsPDNChange;
    }

    public void setIsPDNChange(boolean isChange) {
        this.mIsPDNChange = isChange;
    }

    public boolean getIsRatChange() {
        return mIsRatChange;
    }

    public void setIsRatChange(boolean isChange) {
        this.mIsRatChange = isChange;
    }

    public void setDisconnectionCode(int code) {
        this.mDisconnectionCode = code;
    }

    public int getDisconnectionCode() {
        return mDisconnectionCode;
    }

    public void setDisconnectionExtCode(int code) {
        this.mDisconnectionExtCode = code;
    }

    public int getDisconnectionExtCode() {
        return mDisconnectionExtCode;
    }

    public int getFeatures() {
        return mFeatures;
    }

    public void setFeatures(int features) {
        mFeatures = features;
    }

    public int getServiceState() {
        return mServiceState;
    }

    public void setServiceState(int serviceState) {
        mServiceState = serviceState;
    }
}
