/*
 * Defers an action until the device provisioning manager reports that its service could be
 * created. isReady returns the result of a creation attempt, and onDelay puts this same object
 * back on the shared executor after the requested number of milliseconds, so each retry tries
 * creation again.
 */
package com.bravelin.rcsservice.deviceprovisioning;

import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class DeviceProvisioningManagerResolverBase extends DeferAction {
    private static final int MAX_DELAY = 1024;
    private final DeviceProvisioningManager mManager;
    private final ScheduledExecutorService mExecutor;

    DeviceProvisioningManagerResolverBase(int phoneId, DeviceProvisioningManager manager, ScheduledExecutorService executor) {
        super(phoneId, 1, MAX_DELAY);
        this.mManager = manager;
        this.mExecutor = executor;
    }

    @Override
    protected boolean isReady() {
        return mManager.createDeviceProvisioningService();
    }

    @Override
    protected void onDelay(int time) {
        // Scheduling `this` compiles only because DeferAction is a Runnable or Callable.
        mExecutor.schedule(this, time, TimeUnit.MILLISECONDS);
    }

    protected DeviceProvisioningManager getManager() {
        return mManager;
    }
}
