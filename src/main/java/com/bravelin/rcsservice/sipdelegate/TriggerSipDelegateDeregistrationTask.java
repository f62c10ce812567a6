/*
 * Registration task that tells the transport's RCS registration listener the SIP delegate
 * capability is now zero, which withdraws delegate features. If the registrar connection already
 * reports zero, it only logs and returns. Otherwise it sends availability and availability
 * version, both taken from the registrar's 64-bit capabilities value, along with the zero
 * capability.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.os.RemoteException;

import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class TriggerSipDelegateDeregistrationTask implements IRegistrationTask {
    private static final String TAG = "[SIPD]";
    /**
     * A delegate capability of zero means deregistration. It is also the value checked to skip a
     * repeated update.
     */
    private static final long DEREGI_DELEGATE_CAPABILITY = 0x0;
    private final IRegistrarConnection mRegistrarConnection;
    private final SipTransportImpl mSipTransport;
    private final int mSlotId;

    public TriggerSipDelegateDeregistrationTask(int slotId, SipTransportImpl sipTransport,
                                                IRegistrarConnection registrarConnection) {
        mSlotId = slotId;
        mSipTransport = sipTransport;
        mRegistrarConnection = registrarConnection;
    }

    @Override
    public void execute() {
        SLogger.dbg(TAG, mSlotId, "triggerSipDelegateDeregistration, execute");

        if (mRegistrarConnection.getSipDelegateCapability() ==
                DEREGI_DELEGATE_CAPABILITY) {
            SLogger.dbg(TAG, mSlotId, "triggerSipDelegateDeregistration, " +
                    "Capabilities already updated", LoggerTopic.MODULE);
            return;
        }

        // The int cast keeps the low 32 bits as availability, and the 32-bit shift takes the high
        // half as the version. For example, 0x0000000200000005 gives availability 5 and version 2.
        int availability = (int) mRegistrarConnection.getCapabilities();
        int availabilityVersion = (int) (mRegistrarConnection.getCapabilities() >> 32);
        try {
            mSipTransport.getRcsRegistrationListener().onDelegateExtendedCapabilityChanged(
                    availability, availabilityVersion, DEREGI_DELEGATE_CAPABILITY);
        } catch (RemoteException e) {
            // A RemoteException from the cross-process listener call is logged and swallowed, so
            // execute never propagates it.
            SLogger.dbg(TAG, mSlotId, "triggerSipDelegateDeregistration failed", e,
                    LoggerTopic.MODULE);
            e.printStackTrace();
        }
    }
}
