/*
 * Rule factory for device-provisioning rules whose fallback, built per slot, is DevProvRule51.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;

public class DeviceProvisioningRuleFactory extends RuleFactoryBase
{
    public DeviceProvisioningRuleFactory(Context context)
    {
        super(context, IDevProvRule.class);
    }

    @Override
    protected IDevProvRule getDefaultRule(int slotId)
    {
        // Each call builds a new DevProvRule51 from the factory's stored context and the given
        // slot.
        return new DevProvRule51(mContext, slotId);
    }
}
