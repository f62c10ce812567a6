/*
 * Holds the current RegistrationInfo, the roaming flag and the IMS registration object. Every
 * accessor that touches the info checks it for null: getters then return a default and setters do
 * nothing, so edits made before updateRegistrationInfo, or after reset, are lost.
 * updateRegistrationInfo replaces the whole object, so changes applied to the previous info do not
 * carry over.
 */
package com.bravelin.rcsservice.registration;

import android.telephony.SubscriptionManager;
import android.telephony.ims.stub.ImsRegistrationImplBase;

import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collections;
import java.util.List;

public class RegistrarConnection implements IRegistrarConnection {
    private static final String TAG = "[REGI]";
    /**
     * Null until updateRegistrationInfo receives a non-null value, and null again after reset,
     * which is the only way to clear it.
     */
    private RegistrationInfo mInfo;
    /**
     * The roaming flag and the registration object are kept apart from mInfo, so reset leaves them
     * as they are.
     */
    private boolean mIsRoaming;
    private ImsRegistrationImplBase mRegistrationImplBase;

    @Override
    public void reset() {
        mInfo = null;
    }

    @Override
    public boolean isRegistrationInfoExist() {
        return (mInfo != null);
    }

    @Override
    public void addCapabilities(int capabilityFlags) {
        if (mInfo != null) {
            mInfo.addCapability(capabilityFlags);
        }
    }

    @Override
    public void removeCapabilities(int capabilityFlags) {
        if (mInfo != null) {
            mInfo.removeFeature(capabilityFlags);
        }
    }

    /**
     * Answers false whenever no info is held, whatever capability bits are asked for.
     */
    @Override
    public boolean isCapable(long capabilities) {
        return (mInfo != null) && mInfo.isCapable(capabilities);
    }

    @Override
    public RegistrationInfo getInfo() {
        return mInfo;
    }

    /**
     * A null argument is logged and ignored, leaving any previous info in place.
     */
    @Override
    public void updateRegistrationInfo(RegistrationInfo info) {
        if (info != null) {
            mInfo = info;
        } else {
            // No slot is known here, so the log uses the invalid slot index.
            SLogger.err(TAG, SubscriptionManager.INVALID_SIM_SLOT_INDEX, "new regInfo is null");
        }
    }

    @Override
    public long getCapabilities() {
        return (mInfo != null) ? mInfo.getCapabilities() : 0;
    }

    @Override
    public long getSipDelegateCapability() {
        return (mInfo != null) ? mInfo.getSipDelegateCapability() : 0;
    }

    @Override
    public int getApnType() {
        return (mInfo != null) ? mInfo.getApnType() : 0;
    }

    @Override
    public int getRadioTech() {
        // Without info the radio technology reads as REGISTRATION_TECH_NONE, while capabilities,
        // SIP delegate capability and APN type read as 0.
        return (mInfo != null) ? mInfo.getRadioTech() : ImsRegistrationImplBase.REGISTRATION_TECH_NONE;
    }

    @Override
    public void setRadioTech(int radioTech) {
        if (mInfo != null) {
            mInfo.setRadioTech(radioTech);
        }
    }

    @Override
    public void setVoiceOverPSAvailable(boolean value) {
        if (mInfo != null) {
            mInfo.setVoiceOverPSAvailable(value);
        }
    }

    @Override
    public boolean isVoiceOverPSAvailable() {
        return (mInfo != null) && (mInfo.isVoiceOverPSAvailable());
    }

    @Override
    public void setApnType(int apnType) {
        if (mInfo != null) {
            mInfo.setApnType(apnType);
        }
    }

    @Override
    public List getAssociatedUris() {
        // The empty fallback is the shared immutable list from Collections, so callers cannot add
        // to it.
        return (mInfo != null) ? mInfo.getAssociatedUris() : Collections.EMPTY_LIST;
    }

    @Override
    public void addImsRegistrationListener(ImsRegistrationImplBase registration) {
        // Only one registration object is kept, and a later call replaces the earlier one.
        this.mRegistrationImplBase = registration;
    }

    @Override
    public ImsRegistrationImplBase getRegistrationImplBase() {
        return mRegistrationImplBase;
    }

    @Override
    public boolean isRoaming() {
        return mIsRoaming;
    }

    @Override
    public void setIsRoaming(boolean value) {
        this.mIsRoaming = value;
    }
}
