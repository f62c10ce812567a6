package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.concurrent.ScheduledExecutorService;

/**
 * This class encapsulates an actual stop-by-user functionality
 */
public class ResolveStopByUser extends DeviceProvisioningManagerResolverBase {

    /**
     * Constructs a new {@code this} with the default collaborator
     *
     * @param slotId    the phone identifier
     * @param instance  the instance of manager for provisioning
     * @param scheduler the scheduler
     */
    ResolveStopByUser(int slotId,
                             DeviceProvisioningManager instance,
                             ScheduledExecutorService scheduler) {
        super(slotId, instance, scheduler);
    }

    /**
     * Asks the manager to stop provisioning on this slot. An exception is logged under the note
     * tag and otherwise ignored.
     */
    @Override
    protected void onReady() {

        try {

            getManager().stopByUser(mSlotId);

        } catch (Exception e) {

            SLogger.dbg("[DEVP][NOTE]", mSlotId, e.getMessage(), e);
        }
    }
}
