/*
 * Watches subscription changes for one SIM slot and turns each real SIM state change into a SIM
 * event for the telephony proxy. The constructor registers the instance with the system
 * SubscriptionManager, so callbacks can arrive as soon as it is built. On each callback the slot's
 * raw SIM state is mapped to a name and a subscription ID is derived. The change is then checked
 * against the last dispatched state kept in mPrevSimState. Only then is the event sent and the
 * default network observer started or stopped.
 */
package com.bravelin.rcsservice.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.proxy.telephony.DefaultNetworkConnectionObserver;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyEventActionFactory;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

class SubscriptionListener extends SubscriptionManager.OnSubscriptionsChangedListener {
    private static final String TAG = "[PROX][TELE]";

    /**
     * Sentinel name for any SIM state outside the four tracked ones; a state mapped to it is never
     * dispatched.
     */
    private static final String NOT_TRACK = "NOT_TRACK";

    private final Context mContext;
    private final int mSlotId;
    /**
     * Last state name that was fully dispatched; it is null until the first dispatch, so the first
     * tracked state always passes the unchanged check.
     */
    private String mPrevSimState;

    public SubscriptionListener(final Context context, final int slotId) {
        mContext = context;
        mSlotId = slotId;
        getSubscriptionManager().addOnSubscriptionsChangedListener(this);
    }

    @Override
    public void onSubscriptionsChanged() {
        final Context context = mContext;

        // Unless the privileged phone-state permission is granted, the callback returns before
        // reading the slot state or dispatching anything.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            SLogger.dbg(TAG, mSlotId,
                    "No READ_PRIVILEGED_PHONE_STATE", LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        final String simState = getSimStateString(TelephonyManager.getSimStateForSlotIndex(mSlotId));
        final SubscriptionInfo sub = getSubscriptionManager()
                .getActiveSubscriptionInfoForSimSlotIndex(mSlotId);
        final int subId = determineSubId(simState, sub);

        if (!isSubscriptionInfoReadyForUpdate(simState, sub, subId)) {
            return;
        }

        SLogger.dbg(TAG, mSlotId, "subId[" + subId + "] PREV[" + mPrevSimState
                + "] NEW[" + simState + "]", LoggerTopic.MODULE);

        final String subString = (sub == null) ? null : sub.toString();

        SLogger.silent("[SPCF]", mSlotId, "subId[" + subId + "] PREV[" + mPrevSimState
                + "] NEW[" + simState + "] subscriptionInfo[" + subString + "]", LoggerTopic.MODULE);

        // Dispatch event to Sim Event Listeners
        try {
            // Math.max turns the -1 "no subscription" ID into 0. For example, NOT_READY with no
            // active subscription reaches here with subId -1 and is dispatched as 0.
            TelephonyProxy.get()
                    .getNotifiable()
                    .notifySimEvent(
                            new TelephonyEventActionFactory().newSimEventAction(context, mSlotId,
                                    Math.max(subId, 0), simState));

            // Only LOADED starts the default network observer for this slot; every other
            // dispatched state (ABSENT, READY, NOT_READY) stops it.
            if ("LOADED".equals(simState)) {
                DefaultNetworkConnectionObserver.getInstance().start(context, mSlotId);
            } else {
                DefaultNetworkConnectionObserver.getInstance().stop(context, mSlotId);
            }

            // It should be updated after all operations are performed
            mPrevSimState = simState;
        } catch (Exception e) {
            // An exception from dispatch or from the observer calls is logged and leaves
            // mPrevSimState unchanged, so the same state is tried again on the next callback.
            SLogger.dbg(TAG, mSlotId, e.getMessage(), e, LoggerTopic.ABNORMAL_EVENT);
        }
    }

    private int determineSubId(final String simState, final SubscriptionInfo sub) {
        // READY yields ID 0 whatever the subscription info holds; other states use the active
        // subscription's ID, or -1 when the slot has none.
        if ("READY".equals(simState)) {
            return 0;
        } else {
            return (sub == null) ? -1 : sub.getSubscriptionId();
        }
    }

    private boolean isSubscriptionInfoReadyForUpdate(
            final String simState, final SubscriptionInfo sub, final int subId) {
        if (NOT_TRACK.equals(simState)) {
            SLogger.dbg(TAG, mSlotId, "SIM state is NOT_TRACK", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        // A callback reporting the same state as the last dispatched one is ignored, so only
        // transitions go through.
        if (simState.equals(mPrevSimState)) {
            SLogger.vrb(TAG, mSlotId,
                    "New SIM state is not changed from previous SIM state: " + simState,
                    LoggerTopic.MODULE);
            return false;
        }

        // A LOADED slot with no active subscription is rejected here, before the MCC/MNC check is
        // reached.
        if (subId == -1 && "LOADED".equals(simState)) {
            SLogger.dbg(TAG, mSlotId,
                    "Illegal state, subscription ID is -1 and SIM state is LOADED",
                    LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        // A LOADED state is only accepted once MCC/MNC values can be read.
        if ("LOADED".equals(simState) && !isMccMncAvailable(sub)) {
            SLogger.vrb(TAG, mSlotId, "SIM state is LOADED but MCC/MNC values are not available",
                    LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        return true;
    }

    private boolean isMccMncAvailable(final SubscriptionInfo info) {
        if (info == null) {
            SLogger.dbg(TAG, mSlotId, "Failed to read MCC/MNC, info is null",
                    LoggerTopic.ABNORMAL_EVENT);
            return false;
        }

        final String mcc  = info.getMccString();
        final String mnc  = info.getMncString();
        // Both codes must be non-empty, so an MCC with an empty MNC still holds LOADED back. A
        // later callback retries because mPrevSimState was not updated.
        return !StringUtil.isEmpty(mcc) && !StringUtil.isEmpty(mnc);
    }

    private String getSimStateString(final int simState) {

        // Maps the telephony SIM state to the tracked state names.
        final String state;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                state = "ABSENT";
                break;
            case TelephonyManager.SIM_STATE_READY:
                state = "READY";
                break;
            case TelephonyManager.SIM_STATE_NOT_READY:
                state = "NOT_READY";
                break;
            case TelephonyManager.SIM_STATE_LOADED:
                state = "LOADED";
                break;
            default:
                SLogger.dbg(TAG, mSlotId,
                        "SIM state " + simState + " is converted into NOT_TRACK",
                        LoggerTopic.ABNORMAL_EVENT);
                state = NOT_TRACK;
                break;
        }
        return state;
    }

    private SubscriptionManager getSubscriptionManager() {
        // Looked up on each use rather than cached; the constructor relies on it to register the
        // listener.
        return mContext.getSystemService(SubscriptionManager.class);
    }
}
