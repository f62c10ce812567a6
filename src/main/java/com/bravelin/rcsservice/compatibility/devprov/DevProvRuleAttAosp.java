/*
 * Provisioning rule derived from DevProvRule60Att whose mechanism lookup always builds a
 * CcmiDeviceConfiguration for the slot.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.CcmiDeviceConfiguration;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class DevProvRuleAttAosp extends DevProvRule60Att {

    public DevProvRuleAttAosp(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public DeviceProvisioning getMechanism(DeviceProvisioning.Mechanism mechanism, Context context,
            DeviceProvisioningCallback callback) throws RcsProfileIllegalStateException {
        // The requested mechanism is not consulted; the passed context (not mContext) and the
        // caller's callback go to the new instance.
        return new CcmiDeviceConfiguration(context, mSlotId, callback);
    }
}
