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
	 * subscriptions. The per-subscription methods take a subId instead.
	 */
	public static final SparseArray<DeviceProvisioningManager> sMe = new SparseArray<>();

	public static DeviceProvisioningManager getInstance(Context context) {
		synchronized (sMe) {
			// The Context from the first call is kept. Later calls reuse that instance and ignore
			// their own context.
			if (sMe.indexOfKey(0) < 0) {
				sMe.put(0, new DeviceProvisioningManagerDefault(context));
			}
			final DeviceProvisioningManager mgr = sMe.get(0);
			// Runs on every call, not only on first creation. createDeviceProvisioningService must
			// therefore cope with being called when the service already exists.
			mgr.createDeviceProvisioningService();
			return mgr;
		}
	}

	public boolean isDeviceProvisioningServiceCreated();

	public boolean createDeviceProvisioningService();

	/**
	 * The IllegalStateException thrown by the subId methods is unchecked, so callers are not
	 * forced to catch it.
	 */
	public void startByUser(int subId) throws IllegalStateException;

	public void stopByUser(int subId) throws IllegalStateException;

	public void requestForced(int subId) throws IllegalStateException;

	public void requestForcedWithPrivateCallback(int subId, ProvisioningStatusCallback callback)
			throws IllegalStateException;

	public void registerCallback(int subId, ProvisioningStatusCallback callback)
			throws IllegalStateException;

	public void unregisterCallback(int subId, ProvisioningStatusCallback callback)
			throws IllegalArgumentException, IllegalStateException;

	public void prepareMechanismForced(int subId,
										  DeviceProvisioning mechanism);	
	
	public void overrideAutoConfigurationClient(int subId, String clientVendor,
												String clientVersion, String rcsProfile, String rcsVersion);

	public void overrideConfiguration(int subId, String configClientVendor,
									  String configClientVersion, InputStream configuration)
			throws IllegalArgumentException;
	
	public String getClientRcsProfile(int subId);

	public String getClientRcsVersion(int subId);

	public DeferAction getStopByUserResolver(int subId, ScheduledExecutorService executor);

	public DeferAction getRegisterCallbackResolver(int subId, ScheduledExecutorService executor,
			ProvisioningStatusCallback callback);

	public DeferAction getUnregisterCallbackResolver(int subId, ScheduledExecutorService executor,
			final ProvisioningStatusCallback callback);

	public DeferAction getOverrideAutoConfigClientResolver(int subId,
			ScheduledExecutorService executor, final String clientVendor,
			final String clientVersion, final String rcsProfile, final String rcsVersion);

	public DeferAction getOverrideConfigurationResolver(int subId,
			ScheduledExecutorService executor, final String configClientVendor,
			final String configClientVersion, final InputStream data);
}
