/*
 * Answers two SIP transport questions for one slot. The delegate wait timeout comes from the
 * current RCS profile's SIP delegate rule and falls back to 0 when the profile is not ready.
 * Transport counts as activated only when the UCE engine is not external and both the UCE carrier
 * config and RCS single registration are enabled.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.sipdelegate.ISipTransportConfiguration;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.uce.UceEngineType;

/**
 * Local configuration of SipTransport
 */
public class SipTransportConfiguration implements ISipTransportConfiguration {
    private static final String TAG = "[SIPD]";
    private final Context mContext;
    private final int mSlotId;
    private boolean mSingleRegistrationReq = false;

    /**
     * Provide instance of ISipTransportConfiguration interface
     */
    public SipTransportConfiguration (Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
    }

    @Override
    public int getSipDelegateWaitTimeout() {
        int waitTimeout;
        try{
            // The profile is looked up again on each call, so a profile that becomes ready later
            // is picked up without a restart.
            waitTimeout = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getSipDelegateRule().getSipDelegateWaitTimeout();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            // A profile that is not ready yields 0, and this is returned like a configured value.
            waitTimeout = 0;
        }
        SLogger.dbg(TAG, mSlotId, "getSipDelegateWaitTimeout: " + waitTimeout);
        return waitTimeout;
    }

    @Override
    public boolean isSipTransportActivated() {
        IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
        UceEngineType uceEngineType = registration.getUceEngineType();
        boolean result = false;

        // An external UCE engine turns transport off whatever the two flags below say.
        if (UceEngineType.EXTERNAL_UCE == uceEngineType) {
            SLogger.dbg(TAG, mSlotId, "Framework UCE disconnected, SipTransport disabled");
        } else {
            // Both flags must be true; for example, UCE enabled but single registration off gives
            // false.
            result = registration.isUceCarrierConfigEnabled() &&
                    registration.isRcsSingleRegiEnabled();
            SLogger.dbg(TAG, mSlotId, "isSipTransportActivated : " + result);
        }

        return result;
    }
}
