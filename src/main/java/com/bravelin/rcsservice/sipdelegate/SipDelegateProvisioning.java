/*
 * Reacts to a provisioning change by comparing two capability bitmasks: the one the registrar
 * connection reports as registered, and the one the delegate container reports as provisioned.
 * Bits set in only one of them become changed feature tags, and bits set in both stay registered.
 * For each delegate, changed tags that still have active dialogs are marked deregistering and
 * handed to the holder's deregistration manager together with an update task. That task runs at
 * once only when no such tag exists and the holder's state is REGISTERED.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.telephony.ims.DelegateRegistrationState;

import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Set;

public class SipDelegateProvisioning {

    private static final String TAG = "[SIPD]";

    private final Context mContext;
    private final int mSlotId;

    private final SipDelegateRegistrationHolder mSipDelegateRegistrationHolder;

    public SipDelegateProvisioning(Context context, int slotId,
            SipDelegateRegistrationHolder holder) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mSipDelegateRegistrationHolder = holder;
    }

    public void onProvisioningChanged(IRegistrarConnection conn, long provisioningCapability) {
        SLogger.dbg(TAG, mSlotId, "onProvisioningChanged");

        long registeredCapability = conn.getSipDelegateCapability();
        long delegateCapability = mSipDelegateRegistrationHolder.sipDelegateContainer.getProvisionedCapabilityBitmask();

        // XOR keeps the bits set in exactly one mask and AND keeps the bits set in both. For
        // example, registered 0b0110 and delegate 0b0011 give changed 0b0101 and provisioned
        // 0b0010.
        long changedCapability = registeredCapability ^ delegateCapability;
        long provisionedCapability = registeredCapability & delegateCapability;

        // Equal masks make the XOR zero, so nothing changed and no task is built.
        if (delegateCapability == registeredCapability) {
            SLogger.dbg(TAG, mSlotId, "onProvisioningChanged, "
                    + "Capabilities not updated, Registered: 0x"
                    + Long.toHexString(registeredCapability), LoggerTopic.MODULE);
            return;
        }

        SLogger.dbg(TAG, mSlotId, "onProvisioningChanged, Registered: 0x"
                + Long.toHexString(registeredCapability) + ", Provisioned: 0x"
                + Long.toHexString(delegateCapability), LoggerTopic.MODULE);

        Set<String> provisionedFeatureSets =
                new FeatureTagBitmask(mContext, mSlotId).getFeatureTagSet(provisionedCapability);
        Set<String> changedFeatureSets =
                new FeatureTagBitmask(mContext, mSlotId).getFeatureTagSet(changedCapability);

        // This one task instance is passed to the deregistration manager for every delegate with
        // pending tags, and it is also the instance executed directly at the end.
        IRegistrationTask task = new ProvisioningRegistrationUpdateTask(
                mContext, mSlotId, mSipDelegateRegistrationHolder, conn, provisioningCapability);

        boolean readyForUpdate = true;
        for (SipDelegateImpl delegate : mSipDelegateRegistrationHolder.sipDelegateContainer.getSipDelegateList()) {
            DelegateRegistrationState.Builder stateBuilder = new DelegateRegistrationState.Builder();
            // Changed feature tags with active dialogs have to be deregistered first
            for (String feature : changedFeatureSets) {
                // A null means the delegate does not own this tag, so it is skipped. A changed tag
                // with no active dialogs is not marked here at all.
                FeatureTag tag = delegate.getFeatureTagHandler().getFeatureTag(feature);
                if (tag != null) {
                    if (!delegate.getFeatureTagHandler().getActiveDialogs(feature).isEmpty()) {
                        stateBuilder.addDeregisteringFeatureTag(feature,
                                DelegateRegistrationState.DEREGISTERING_REASON_PROVISIONING_CHANGE);
                        tag.setState(FeatureTag.State.DEREGISTERING_REASON_PROVISIONING_CHANGE);
                        // A single such tag in any delegate blocks the immediate update for all
                        // delegates.
                        readyForUpdate = false;
                    }
                }
            }
            // Every delegate gets the full AND-derived set as registered, not only the tags it
            // owns.
            stateBuilder.addRegisteredFeatureTags(provisionedFeatureSets);

            DelegateRegistrationState state = stateBuilder.build();
            if (!state.getDeregisteringFeatureTags().isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "onProvisioningChanged, pending deregistration",
                        LoggerTopic.MODULE);
                mSipDelegateRegistrationHolder.deregistrationManager.onFeatureTagDeregistering(
                        delegate, state, task);
            }
        }

        // If dialogs are pending or the holder is not REGISTERED, the task is not run here. It is
        // then held only by the deregistration manager, and only for delegates that got pending
        // tags.
        if (readyForUpdate && mSipDelegateRegistrationHolder.registrationState == RegistrationState.REGISTERED) {
            SLogger.dbg(TAG, mSlotId, "onProvisioningChanged, ready for registration update",
                    LoggerTopic.MODULE);
            task.execute();
        }
    }
}
