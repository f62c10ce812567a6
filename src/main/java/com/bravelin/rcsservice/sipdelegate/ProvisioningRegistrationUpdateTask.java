package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.os.RemoteException;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Updates the RCS registration state with a changed set of feature tags.
 *
 * When provisioning or configuration changes modify the set of RCS feature tags in use, this
 * task informs the registration listener of the new capabilities to be used at the next
 * (re)REGISTER.
 */
class ProvisioningRegistrationUpdateTask implements IRegistrationTask {
    private static final String TAG = "[SIPD]";
    private final Context mContext;
    private final int mSlotId;
    private final long mUpdatedRcsCapability;
    private final SipDelegateRegistrationHolder mRcsRegistrationHolder;
    private final IRegistrarConnection mRegistrarConnection;

    public ProvisioningRegistrationUpdateTask(Context context, int slotId,
            SipDelegateRegistrationHolder rcsRegistrationHolder,
            IRegistrarConnection registrarConnection, long updatedRcsCapability) {
        mContext = context;
        mSlotId = slotId;
        mRcsRegistrationHolder = rcsRegistrationHolder;
        mRegistrarConnection = registrarConnection;
        mUpdatedRcsCapability = updatedRcsCapability;
    }

    @Override
    public void execute() {
        long currentDelegateCapability =
                mRcsRegistrationHolder.sipDelegateContainer.getCapabilityBitmask();
        SLogger.dbg(TAG, mSlotId,
                "ProvisioningRegistrationUpdateTask, currentDelegateCapability : "
                        + currentDelegateCapability
                        + ", UpdatedRcsCapability : " + mUpdatedRcsCapability,
                LoggerTopic.MODULE);
        if (mRegistrarConnection.getSipDelegateCapability() == currentDelegateCapability &&
            mRegistrarConnection.getCapabilities() == mUpdatedRcsCapability) {
            // No change in bitmask. No update required. Return immediately.
            SLogger.dbg(TAG, mSlotId,
                    "ProvisioningRegistrationUpdateTask, capabilities already updated",
                    LoggerTopic.MODULE);
            return;
        }
        try {
            IRcsRegistration rcsRegistration = IRcsRegistration.getInstance(mContext, mSlotId);
            // The state is set to REGISTERING and the pending provisioned flag is cleared before
            // the listener is called. If the call throws, the state stays REGISTERING.
            rcsRegistration.setRegistrationState(RegistrationState.REGISTERING);
            rcsRegistration.setIsPendingProvisionedEvent(false);

            // The 64-bit capability is passed as its lower and upper 32-bit halves.
            mRcsRegistrationHolder.rcsRegistrationListener.onDelegateExtendedCapabilityChanged(
                    (int) mUpdatedRcsCapability, (int) (mUpdatedRcsCapability >> 32),
                    currentDelegateCapability);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
