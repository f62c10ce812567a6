/*
 * Turns registration events from the registrar into per-delegate feature-tag state reports. Each
 * event converts a capability bitmask into feature tag names via FeatureTagBitmask. It then
 * updates the matching FeatureTag objects owned by each delegate's feature tag handler and sends a
 * DelegateRegistrationState through the delegate's state callback. Deregistration waits on tags
 * with active dialogs through the holder's deregistration manager before running a
 * RegistrationDeregistrationTask. A main-looper Handler runs a delayed timer that reports
 * capabilities to the holder's RCS registration listener when features are registered while no
 * delegate exists.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.ims.DelegateRegistrationState;

import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.interfaces.sipdelegate.ISipTransportConfiguration;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashSet;
import java.util.Set;

public class SipDelegateRegistration {

    private static final String TAG = "[SIPD]";

    private final Context mContext;
    private final int mSlotId;

    private final SipDelegateRegistrationHolder mSipDelegateRegistrationHolder;

    /**
     * Bound to the main looper, so the deregistration timer runnable runs on the main thread.
     */
    private final Handler mHandler;
    /**
     * Set by initFeaturesDeregistrationTimer and never reset to null in this class. Once it is
     * set, onRegistered no longer arms a new timer.
     */
    private Runnable mDeregistrationTimerRunnable;

    public SipDelegateRegistration(Context context, int slotId,
            SipDelegateRegistrationHolder holder) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mSipDelegateRegistrationHolder = holder;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Per delegate, tags already in REGISTERED are reported as registered again, and every other
     * owned tag is moved to REGISTERING and reported as registering.
     */
    void onRegistering(RegistrationInfo info) {

        long registeringCapability = info.getSipDelegateCapability();
        SLogger.dbg(TAG, mSlotId, "onRegistering, registeringCapability : 0x"
                + Long.toHexString(registeringCapability));

        Set<String> registeringFeatures =
                new FeatureTagBitmask(mContext, mSlotId).getFeatureTagSet(registeringCapability);

        for (SipDelegateImpl delegate : mSipDelegateRegistrationHolder.sipDelegateContainer.getSipDelegateList()) {

            // For each sipdelegate binder, register the pending feature-tags
            DelegateRegistrationState.Builder stateBuilder = new DelegateRegistrationState.Builder();
            Set<String> registeringTags = new HashSet<>();
            Set<String> registeredTags = new HashSet<>();

            for (String feature : registeringFeatures) {
                FeatureTag tag = delegate.getFeatureTagHandler().getFeatureTag(feature);
                // Feature names that this delegate does not own give null and are ignored.
                if (tag != null) {
                    if (tag.getState() == FeatureTag.State.REGISTERED) {
                        SLogger.dbg(TAG, mSlotId, "addRegistered: " + feature);
                        registeredTags.add(feature);
                    } else {
                        SLogger.dbg(TAG, mSlotId, "addRegistering: " + feature);

                        registeringTags.add(feature);
                        // Set the state as Registering
                        tag.setState(FeatureTag.State.REGISTERING);
                    }
                }
            }
            stateBuilder.addRegisteringFeatureTags(registeringTags).
                    addRegisteredFeatureTags(registeredTags);

            // A callback goes out only when at least one tag is newly registering, so a repeat
            // where everything is already registered stays silent. build() is called again to
            // produce the state that is sent.
            if (!stateBuilder.build().getRegisteringFeatureTags().isEmpty()) {
                delegate.delegateStateCallback.onFeatureTagRegistrationChanged(stateBuilder.build());
            }
        }
    }

    /**
     * Reports the registrar's result to every delegate, moving each owned tag to REGISTERED or to
     * DEREGISTERED_REASON_NOT_PROVISIONED.
     */
    void onRegistered(RegistrationInfo info) {
        SLogger.dbg(TAG, mSlotId, "onRegistered");

        long delegateCapability = mSipDelegateRegistrationHolder.sipDelegateContainer.getCapabilityBitmask();
        long registeredCapability = info.getSipDelegateCapability();

        // difference between delegate-requested & registered
        long deregisteredCapability = delegateCapability ^ registeredCapability;

        SLogger.dbg(TAG, mSlotId, "onRegistered, delegateCapability : 0x"
                + Long.toHexString(delegateCapability) + " registeredCapability : 0x"
                + Long.toHexString(registeredCapability)
                + " deregisteredCapability : 0x"
                + Long.toHexString(deregisteredCapability), LoggerTopic.MODULE);

        // With no delegates but a non-zero registered mask, the timer is armed only once, using
        // info.getCapabilities() rather than the container mask, and per-delegate reporting is
        // skipped.
        if (mSipDelegateRegistrationHolder.sipDelegateContainer.getSipDelegateList().isEmpty()
                && registeredCapability != 0
                && mDeregistrationTimerRunnable == null) {
            SLogger.dbg(TAG, mSlotId, "onRegistered, Cached SipDelegate features registered without SipDelegate",
                    LoggerTopic.MODULE);
            initFeaturesDeregistrationTimer(info.getCapabilities());
            return;
        }

        Set<String> registeredFeatures =
                new FeatureTagBitmask(mContext, mSlotId).getFeatureTagSet(registeredCapability);
        Set<String> deregisteredFeatures =
                new FeatureTagBitmask(mContext, mSlotId).getFeatureTagSet(deregisteredCapability);

        // Unlike onRegistering, every delegate gets a callback here, even when its state holds no
        // tags.
        for (SipDelegateImpl delegate : mSipDelegateRegistrationHolder.sipDelegateContainer.getSipDelegateList()) {

            // For each sipdelegate binder, report the registered and deregistered feature-tags
            DelegateRegistrationState.Builder stateBuilder = new DelegateRegistrationState.Builder();

            for (String feature : registeredFeatures) {
                FeatureTag tag = delegate.getFeatureTagHandler().getFeatureTag(feature);
                if (tag != null) {
                    stateBuilder.addRegisteredFeatureTag(feature);
                    tag.setState(FeatureTag.State.REGISTERED);
                }
            }

            // Every differing bit is reported with reason NOT_PROVISIONED, whichever side set it.
            for (String feature : deregisteredFeatures) {
                FeatureTag tag = delegate.getFeatureTagHandler().getFeatureTag(feature);
                if (tag != null) {
                    stateBuilder.addDeregisteredFeatureTag(feature,
                            DelegateRegistrationState.DEREGISTERED_REASON_NOT_PROVISIONED);
                    tag.setState(FeatureTag.State.DEREGISTERED_REASON_NOT_PROVISIONED);
                }
            }

            DelegateRegistrationState state = stateBuilder.build();
            SLogger.dbg(TAG, mSlotId, "addRegistered: " + state.getRegisteredFeatureTags()
                    + ", addDeregistered: " + state.getDeregisteredFeatureTags(), LoggerTopic.MODULE);
            delegate.delegateStateCallback.onFeatureTagRegistrationChanged(state);
        }
    }

    /**
     * Registered tags with active dialogs are marked deregistering with the PDN change reason, and
     * the others are re-marked REGISTERED.
     */
    void onDeregistering(IRcsServiceProxyListener proxyListener) {
        SLogger.dbg(TAG, mSlotId, "onDeregistering");

        // The same task is passed to every delegate's pending deregistration and is also the one
        // executed directly below.
        IRegistrationTask task = new RegistrationDeregistrationTask(mSlotId, proxyListener);
        // Schedule the reply in case the deregistration does not complete in time.
        IRcsServiceProxy.getInstance(mSlotId).scheduleReplyUnpreparing(proxyListener, 2000L);

        boolean readyForDeregistration = true;

        for (SipDelegateImpl delegate : mSipDelegateRegistrationHolder.sipDelegateContainer.getSipDelegateList()) {

            // For each sipdelegate binder, mark the feature-tags with active dialogs as deregistering
            DelegateRegistrationState.Builder stateBuilder = new DelegateRegistrationState.Builder();

            for (FeatureTag tag : delegate.getFeatureTagHandler().getRegisteredFeatureTags()) {
                if (!tag.getActiveDialogs().isEmpty()) {
                    stateBuilder.addDeregisteringFeatureTag(tag.getName(),
                            DelegateRegistrationState.DEREGISTERING_REASON_PDN_CHANGE);
                    tag.setState(FeatureTag.State.DEREGISTERING_REASON_PDN_CHANGE);
                    // One tag with dialogs in any delegate defers the task for all delegates.
                    readyForDeregistration = false;
                } else {
                    stateBuilder.addRegisteredFeatureTag(tag.getName());
                    tag.setState(FeatureTag.State.REGISTERED);
                }
            }

            DelegateRegistrationState state = stateBuilder.build();
            if (!state.getDeregisteringFeatureTags().isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "onDeregistering, pending deregistration", LoggerTopic.MODULE);
                mSipDelegateRegistrationHolder.deregistrationManager.onFeatureTagDeregistering(delegate, state, task);
            }
        }

        // This is also true when there are no delegates or no registered tags, in which case the
        // task runs at once.
        if (readyForDeregistration) {
            SLogger.dbg(TAG, mSlotId, "onDeregistering, ready for deregistration", LoggerTopic.MODULE);
            task.execute();
        }
    }

    /**
     * Marks every feature tag of every delegate as deregistered with reason NOT_REGISTERED,
     * whatever its current state, and reports it.
     */
    void onDeregistered() {
        SLogger.dbg(TAG, mSlotId, "onDeregistered", LoggerTopic.MODULE);

        for (SipDelegateImpl delegate : mSipDelegateRegistrationHolder.sipDelegateContainer.getSipDelegateList()) {

            DelegateRegistrationState.Builder stateBuilder = new DelegateRegistrationState.Builder();

            for (FeatureTag tag : delegate.getFeatureTagHandler().getFeatureTags()) {
                stateBuilder.addDeregisteredFeatureTag(tag.getName(),
                        DelegateRegistrationState.DEREGISTERED_REASON_NOT_REGISTERED);
                tag.setState(FeatureTag.State.DEREGISTERED_REASON_NOT_REGISTERED);
            }

            delegate.delegateStateCallback.onFeatureTagRegistrationChanged(stateBuilder.build());
        }
    }

    /**
     * Posts a one-shot runnable after the configured SIP delegate wait timeout, which postDelayed
     * takes as milliseconds. A RemoteException from the listener is only logged.
     */
    public void initFeaturesDeregistrationTimer(long capabilities) {

        int capabilityTimeout = ISipTransportConfiguration.getInstance(mContext, mSlotId).getSipDelegateWaitTimeout();

        mDeregistrationTimerRunnable = () -> {
            SLogger.dbg(TAG, mSlotId, "Executing SipDelegate features deregistration", LoggerTopic.MODULE);

            // The 64-bit mask is split into 32-bit halves. For example, 0x0000000100000002 gives
            // low 2 and high 1.
            int capabilityLow = (int) (capabilities);
            int capabilityHigh = (int) (capabilities >> 32);

            try {
                mSipDelegateRegistrationHolder.rcsRegistrationListener.onDelegateExtendedCapabilityChanged(capabilityLow, capabilityHigh,
                        0L);
            } catch (RemoteException e) {
                SLogger.dbg(TAG, mSlotId, "SipDelegate features deregistration failed", LoggerTopic.MODULE);
                e.printStackTrace();
            }
        };

        SLogger.dbg(TAG, mSlotId, "initFeaturesDeregistrationTimer, timer started", LoggerTopic.MODULE);

        mHandler.postDelayed(mDeregistrationTimerRunnable, capabilityTimeout);
    }

    /**
     * Removes pending runs of the most recently stored runnable. The field keeps its value, so
     * onRegistered still will not arm a new timer afterwards.
     */
    public void stopFeaturesDeregistrationTimer() {
        if (mDeregistrationTimerRunnable != null) {
            SLogger.dbg(TAG, mSlotId, "stopFeaturesDeregistrationTimer, timer stopped",
                    LoggerTopic.MODULE);
            mHandler.removeCallbacks(mDeregistrationTimerRunnable);
        }
    }

    /**
     * Replays the registrar connection's current info through onRegistered, which may also arm the
     * timer when no delegate exists. Nothing happens when no info is available.
     */
    public void notifyFeatureTagRegistrationState() {
        SLogger.dbg(TAG, mSlotId, "notifyFeatureTagRegistrationState");
        RegistrationInfo info = IRegistrarConnection.get(mSlotId).getInfo();
        if (info != null) {
            onRegistered(info);
        }
    }
}
