/*
 * Registration task that sends the transport's current delegate capability to the RCS registration
 * listener when it differs from the one the registrar connection reports. An equal value ends the
 * task with only a debug log. The callback also carries availability and version, split from the
 * registrar's 64-bit capabilities value.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.os.RemoteException;

import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class UpdateSipDelegateRegistrationTask implements IRegistrationTask {
    private static final String TAG = "[SIPD]";
    private final IRegistrarConnection mRegistrarConnection;
    private final SipTransportImpl mSipTransport;
    private final int mSlotId;

    public UpdateSipDelegateRegistrationTask(int slotId, SipTransportImpl sipTransport,
                                             IRegistrarConnection registrarConnection) {
        mSlotId = slotId;
        mSipTransport = sipTransport;
        mRegistrarConnection = registrarConnection;
    }

    @Override
    public void execute() {
        SLogger.dbg(TAG, mSlotId, "updateSipDelegateRegistration, execute");

        // The transport's value is the target and the registrar's value is the current state, so a
        // match means there is nothing to report.
        if (mRegistrarConnection.getSipDelegateCapability() ==
                mSipTransport.getDelegateCapability()) {
            SLogger.dbg(TAG, mSlotId, "updateSipDelegateRegistration, " +
                    "capabilities already updated", LoggerTopic.MODULE);
            return;
        }
        // The low 32 bits become availability and the high 32 bits the version. For example,
        // 0x0000000100000003 gives 3 and 1.
        int availability = (int) mRegistrarConnection.getCapabilities();
        int availabilityVersion = (int) (mRegistrarConnection.getCapabilities() >> 32);
        try {
            mSipTransport.getRcsRegistrationListener().onDelegateExtendedCapabilityChanged(
                    availability, availabilityVersion, mSipTransport.getDelegateCapability());
        } catch (RemoteException e) {
            // Failure of the remote callback is only logged, so the task finishes normally.
            SLogger.dbg(TAG, mSlotId, "updateSipDelegateRegistration failed", e,
                    LoggerTopic.MODULE);
            e.printStackTrace();
        }
    }
}
