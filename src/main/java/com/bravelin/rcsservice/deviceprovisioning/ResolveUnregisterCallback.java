package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.concurrent.ScheduledExecutorService;

/**
 * When the manager is ready, this removes mCallback for mSlotId. It is the reverse of
 * ResolveRegisterCallback for the same slot and callback.
 */
public class ResolveUnregisterCallback extends DeviceProvisioningManagerResolverBase {

    private static final String TAG = "[DEVP]";

    private final ProvisioningStatusCallback mCallback;

    /**
     * Constructs a new {@code this} with the default collaborator
     *
     * @param slotId    the phone identifier
     * @param instance  the instance of manager for provisioning
     * @param scheduler the scheduler
     * @param callback  the specified callback for receiving status of provisioning
     */
    ResolveUnregisterCallback(int slotId,
                                     DeviceProvisioningManager instance,
                                     ScheduledExecutorService scheduler,
                                     ProvisioningStatusCallback callback) {
        super(slotId, instance, scheduler);

        mCallback = callback;
    }

    @Override
    protected void onReady() {

        SLogger.dbg(TAG, mSlotId, "onReady");

        // If unregistration throws, the exception is logged under the note tag and no error
        // reaches the caller.
        try {

            getManager().unregisterCallback(mSlotId, mCallback);

        } catch (Exception e) {

            SLogger.dbg("[DEVP][NOTE]", mSlotId, e.getMessage(), e);
        }
    }
}
