/*
 * Provisioning rule for one SIM slot that reuses the base auto-configuration client setup, then
 * sets the client's RCS version to 5.1B.
 */
package com.bravelin.rcsservice.compatibility.devprov;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration.AutoConfClient;
import com.bravelin.rcsservice.log.SLogger;

public class DevProvRule51 extends DevProvRule {

    public DevProvRule51(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public void initAutoConfClientProperties(AutoConfClient client) {
        SLogger.dbg("[COMP]", mSlotId, "initAutoConfClientProperties");
        super.initAutoConfClientProperties(client);

        // Set after the base call, so this version is the one left in place.
        client.getProperties().setRcsVersion("5.1B");
    }
}
