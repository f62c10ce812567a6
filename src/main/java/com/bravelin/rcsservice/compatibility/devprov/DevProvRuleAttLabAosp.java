/*
 * Specialises DevProvRuleAttAosp by supplying AutoConfClientAttLab as its auto-configuration
 * client, and inherits all other provisioning behaviour unchanged.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient.IAutoConfClient;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClientAttLab;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

public class DevProvRuleAttLabAosp extends DevProvRuleAttAosp
{
    public DevProvRuleAttLabAosp(Context context, int slotId)
    {
        super(context, slotId);
    }

    @Override
    //@formatter:off
    public AutoConfClient getAutoConfClient(Context context, int slotId, TelephonyInfo telephonyInfo,
            IAutoConfClient listener)
    {
        // A new client is built on every call, and the caller's telephony info and listener are
        // passed through so that the client's callbacks reach the requester.
        return new AutoConfClientAttLab(mContext, mSlotId, telephonyInfo, listener);
    }
    //@formatter:on
}
