/*
 * Keeps the DevProvRule60TmoUs provisioning behaviour but reads its configuration under the
 * CAPABILITY_DISCOVERY root. It also replaces the provisioning mechanism with an
 * external-configuration one.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning.Mechanism;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.impl.external.CcmiExtConfig;

public class DevProvRuleTmoUsAosp extends DevProvRule60TmoUs
{
    public DevProvRuleTmoUsAosp(Context context, int slotId)
    {
        super(context, slotId, Root.CAPABILITY_DISCOVERY);
    }

    @Override
    //@formatter:off
    public DeviceProvisioning getMechanism(Mechanism type, Context context, DeviceProvisioningCallback callback)
    {
        // Whatever mechanism type is requested, a new CcmiExtConfig is returned for this slot, and
        // it reports through the given callback.
        return new CcmiExtConfig(context, mSlotId, callback);
    }
    //@formatter:on
}
