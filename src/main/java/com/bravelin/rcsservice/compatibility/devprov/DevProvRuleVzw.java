/*
 * Extends DevProvRule51 with its own device configuration, auto-configuration and
 * auto-configuration client objects, each created fresh per request. It also adds a stricter
 * reaction to forbidden responses, more provisioned keys to sync and a fixed retry cap.
 * Reconfiguration resets the first-detection state and then invalidates the managed configuration.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.CcmiDeviceConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient.IAutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient.Status;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClientVzw;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfOps;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfiguration.IAutoConfiguration;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfigurationVzw;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.List;

public class DevProvRuleVzw extends DevProvRule51
{
    private static final String TAG = "[COMP]";

    public DevProvRuleVzw(Context context, int slotId)
    {
        super(context, slotId);
    }

    @Override
    public void forceFirstDetectionConfigurationState(boolean forceReconfiguration)
    {
        // A false argument makes this a no-op: the parent reset is skipped as well as the
        // invalidation.
        if (forceReconfiguration)
        {
            super.forceFirstDetectionConfigurationState(forceReconfiguration);
            SLogger.dbg(TAG, mSlotId, "forceFirstDetectionConfigurationState, client is changed invalidating...",
                    LoggerTopic.MODULE);
            // The invalidation runs only after the parent has reset its state, so cached
            // configuration is dropped for the new client state.
            getConfManageable().invalidate();
        }
    }

    @Override
    //@formatter:off
    public DeviceProvisioning getMechanism(DeviceProvisioning.Mechanism type, Context context,
            DeviceProvisioningCallback callback) throws RcsProfileIllegalStateException
    {
        // The requested mechanism type is not consulted; every call yields a new
        // CcmiDeviceConfiguration bound to this rule's slot.
        return new CcmiDeviceConfiguration(context, mSlotId, callback);
    }
    //@formatter:on

    @Override
    //@formatter:off
    public AutoConfiguration getAutoConfiguration(Context context, int slotId,
            IAutoConfiguration request)
    {
        SLogger.dbg(TAG, slotId, "getAutoConfiguration", LoggerTopic.MODULE);
        // Uses the slot passed in, not the rule's own field, both for logging and for the new
        // AutoConfigurationVzw.
        return new AutoConfigurationVzw(context, slotId, request);
    }
    //@formatter:on

    @Override
    //@formatter:off
    public AutoConfClient getAutoConfClient(Context context, int slotId, TelephonyInfo telephonyInfo,
            IAutoConfClient listener)
    {
        // The telephony info and listener are handed through unchanged, so the listener later
        // receives the 403 and status reports from applyClientForbiddenPolicy.
        return new AutoConfClientVzw(mContext, mSlotId, telephonyInfo, listener);
    }
    //@formatter:on

    // Reports the 403 response and an access-denied failure to the client's listener.
    @Override
    public boolean applyClientForbiddenPolicy(AutoConfOps client, String url)
    {
        // The parent policy runs first, and its result is discarded.
        super.applyClientForbiddenPolicy(client, url);
        client.getClient().getListener().onHttpErrorResponse(403, url);
        client.getClient().getListener().onStatusChanged(Status.FAILED, ReasonCode.ACCESS_DENIED);
        // True is returned even when the parent returned false, so callers always see the policy
        // as applied.
        return true;
    }

    @Override
    public List getTargetExternalKeys()
    {
        // Appends to whatever list the parent returns, so that list must accept additions;
        // otherwise add throws UnsupportedOperationException.
        List<ProvisionedDataType> typeList = super.getTargetExternalKeys();
        typeList.add(ProvisionedDataType.RCS_PUBLISH_TIMER_SEC);
        typeList.add(ProvisionedDataType.RCS_PUBLISH_OFFLINE_AVAILABILITY_TIMER_SEC);
        typeList.add(ProvisionedDataType.RCS_PUBLISH_SOURCE_THROTTLE_MS);

        // This key differs from the three publish timers above, which are all extra keys for this
        // rule on top of the parent's.
        typeList.add(ProvisionedDataType.USE_GZIP_FOR_LIST_SUBSCRIPTION);

        return typeList;
    }

    @Override
    public int getMaxErrorRetryTrials()
    {
        // This fixed cap of 3 applies no matter what configuration holds.
        return 3;
    }
}
