/*
 * Defines the shared provisioning manager. getInstance lazily builds one
 * DeviceProvisioningManagerDefault under a lock and asks it to create its service. Per-slot
 * methods then start or stop provisioning, force a request, optionally with a private status
 * callback, register or unregister status callbacks, and override the client identity or the
 * configuration. The client RCS profile and version can be read back per slot.
 */
package com.bravelin.rcsservice.interfaces.deviceprovisioning;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.deviceprovisioning.DeferAction;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningManagerDefault;
import com.bravelin.rcsservice.deviceprovisioning.ProvisioningStatusCallback;

import java.io.InputStream;
import java.util.concurrent.ScheduledExecutorService;

public interface DeviceProvisioningManager {

	static final String ACTION_SERVICE_UP = "com.bravelin.rcsservice.deviceprovisioning.ACTION_SERVICE_UP";

	static final String ACTION_SERVICE_DOWN = "com.bravelin.rcsservice.deviceprovisioning.ACTION_SERVICE_DOWN";

	/**
	 * Keyed by int, but getInstance only ever uses key 0, so there is one manager for all
	 * subscriptions. The per-slot methods take a slotId instead.
	 */
	public static final SparseArray<DeviceProvisioningManager> sMe = new SparseArray<>();

	public static DeviceProvisioningManager getInstance(Context context) {
		// Locking sMe makes the check-then-put atomic, so two threads calling at once cannot each
		// create a manager; SparseArray itself is not synchronized.
		synchronized (sMe) {
			if (sMe.indexOfKey(0) < 0) {
				sMe.put(0, new DeviceProvisioningManagerDefault(context));
			}
			final DeviceProvisioningManager mgr = sMe.get(0);
			// Runs on every call, not just the first, so each caller gets a manager on which
			// service creation has been requested; the boolean result is ignored here.
			mgr.createDeviceProvisioningService();
			return mgr;
		}
	}

	public boolean isDeviceProvisioningServiceCreated();

	public boolean createDeviceProvisioningService();

	/**
	 * The IllegalStateException thrown by the slotId methods is unchecked, so callers are not
	 * forced to catch it.
	 */
	public void startByUser(int slotId) throws IllegalStateException;

	public void stopByUser(int slotId) throws IllegalStateException;

	public void requestForced(int slotId) throws IllegalStateException;

	public void requestForcedWithPrivateCallback(int slotId, ProvisioningStatusCallback callback)
			throws IllegalStateException;

	public void registerCallback(int slotId, ProvisioningStatusCallback callback)
			throws IllegalStateException;

	public void unregisterCallback(int slotId, ProvisioningStatusCallback callback)
			throws IllegalArgumentException, IllegalStateException;

	public void prepareMechanismForced(int slotId,
										  DeviceProvisioning mechanism);	
	
	public void overrideAutoConfigurationClient(int slotId, String clientVendor,
												String clientVersion, String rcsProfile, String rcsVersion);

	public void overrideConfiguration(int slotId, String contentEncoding,
									  String contentType, InputStream configuration)
			throws IllegalArgumentException;
	
	public String getClientRcsProfile(int slotId);

	public String getClientRcsVersion(int slotId);

	/**
	 * The resolver variants mirror stopByUser, registerCallback, unregisterCallback,
	 * overrideAutoConfigurationClient and overrideConfiguration. Each takes the same slot and
	 * arguments plus a ScheduledExecutorService, and returns a DeferAction instead of acting
	 * directly.
	 */
	public DeferAction getStopByUserResolver(int slotId, ScheduledExecutorService executor);

	public DeferAction getRegisterCallbackResolver(int slotId, ScheduledExecutorService executor,
			ProvisioningStatusCallback callback);

	public DeferAction getUnregisterCallbackResolver(int slotId, ScheduledExecutorService executor,
			final ProvisioningStatusCallback callback);

	public DeferAction getOverrideAutoConfigClientResolver(int slotId,
			ScheduledExecutorService executor, final String clientVendor,
			final String clientVersion, final String rcsProfile, final String rcsVersion);

	public DeferAction getOverrideConfigurationResolver(int slotId,
			ScheduledExecutorService executor, final String contentEncoding,
			final String contentType, final InputStream data);
}
