/*
 * Device provisioning rule that reuses the parent's auto-configuration client setup. It then
 * writes RCS version 6.0 and provisioning version 2.0 into the client properties.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.log.SLogger;

public class DevProvRule60 extends DevProvRule {

    public DevProvRule60(Context context, int slotId) {
        super(context, slotId);
    }

    public DevProvRule60(Context context, int slotId,
            ConfPath.Root confProfile) {
        super(context, slotId, confProfile);
    }

    @Override
    public void initAutoConfClientProperties(AutoConfClient client) {
        SLogger.dbg("[COMP]", mSlotId, "initAutoConfClientProperties");

        // The parent runs first, so these two values are written last and replace whatever it may
        // have set for them.
        super.initAutoConfClientProperties(client);

        IAutoConfProperties properties = client.getProperties();
        properties.setRcsVersion("6.0");
        properties.setProvisioningVersion("2.0");
    }
}
