/*
 * Owns the current RcsProfile for one slot, built on demand from a descriptor and replaced on each
 * buildProfile call. All access to mRcsProfile is synchronized, so a reader never sees a build or
 * override in progress.
 */
package com.bravelin.rcsservice.profile;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

public class RcsProfileManager implements IRcsProfileManager {
    private static final String TAG = "[PROF]";

    private final Context mContext;
    private final int mSlotId;

    RcsProfile mRcsProfile;

    public RcsProfileManager(Context context, int phoneId) {
        mContext = context;
        mSlotId = phoneId;
    }

    @Override
    public synchronized IRcsProfile getProfile() throws RcsProfileIllegalStateException {
        // Null until buildProfile completes; getProfileOrNull offers the same value without
        // throwing.
        if (mRcsProfile == null) {
            throw new RcsProfileIllegalStateException("SIM is not loaded");
        }
        return mRcsProfile;
    }

    @Override
    public synchronized IRcsProfile getProfileOrNull() {
        return mRcsProfile;
    }

    @Override
    public synchronized void buildProfile(RcsProfileDescriptor profile) {
        SLogger.dbg(TAG, mSlotId, "buildProfile");
        this.mRcsProfile = buildProfileInternal(profile);
    }

    private RcsProfile buildProfileInternal(RcsProfileDescriptor profile) {
        RcsProfileFactory factory = RcsProfileFactory.getInstance(mContext, mSlotId);
        TelephonyInfo telephonyInfo =
                TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
        // Telephony info and device code are fetched again on every build, so a rebuild picks up
        // current values.
        factory.setDeviceCode(SolutionMonitor.getInstance(mContext, mSlotId).getDeviceCode());
        return factory.build(profile, telephonyInfo);
    }

    @Override
    public synchronized boolean overrideProfile(String version, String profileVersion) {
        // Returns false and changes nothing when no profile has been built yet.
        if (mRcsProfile != null) {
            mRcsProfile.override(version, profileVersion);
            return true;
        }
        return false;
    }
}
