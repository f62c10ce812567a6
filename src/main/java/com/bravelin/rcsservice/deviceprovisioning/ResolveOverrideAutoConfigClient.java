/*
 * Holds a request to override the auto-configuration client identity for one slot until the
 * provisioning manager is ready. The constructor hands slot, manager and scheduler to the base
 * class and keeps the four identity strings; onReady, when invoked, forwards them to the manager.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.concurrent.ScheduledExecutorService;

public class ResolveOverrideAutoConfigClient extends DeviceProvisioningManagerResolverBase {

    private final String mRcsVersion;
    private final String mRcsProfileVersion;
    private final String mClientVendor;
    private final String mClientVersion;

    /**
     * Constructs a new {@code this} with the default collaborator
     *
     * @param slotId    the phone identifier
     * @param instance  the manager for provisioning
     * @param scheduler the scheduler
     */
    ResolveOverrideAutoConfigClient(int slotId,
                                           DeviceProvisioningManager instance,
                                           ScheduledExecutorService scheduler,
                                           String rcsVersion,
                                           String rcsProfile,
                                           String clientVendor,
                                           String clientVersion) {
        super(slotId, instance, scheduler);

        mRcsVersion = rcsVersion;
        mRcsProfileVersion = rcsProfile;
        mClientVendor = clientVendor;
        mClientVersion = clientVersion;
    }

    @Override
    protected void onReady() {

        try {

            // The argument order differs from the constructor's: vendor, client version, profile
            // version, then RCS version. Reordering either list without the other sends values in
            // the wrong slots.
            getManager().overrideAutoConfigurationClient(
                    mSlotId,
                    mClientVendor,
                    mClientVersion,
                    mRcsProfileVersion,
                    mRcsVersion);

        } catch (Exception e) {

            // Any exception from the manager is logged with the slot and swallowed, so a failed
            // override never reaches the caller of onReady.
            SLogger.dbg("[DEVP][NOTE]", mSlotId, e.getMessage(), e);
        }
    }
}
