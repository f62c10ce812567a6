/*
 * Creates an auto-configuration variant that installs its own state resolver, pairing the default
 * pre-configuration action with variant-specific configuration and post-configuration actions.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

public class AutoConfigurationVzw extends AutoConfiguration {

    public AutoConfigurationVzw(Context context, int slotId, IAutoConfiguration listener) {
        super(context, slotId, listener);

        SLogger.dbg("[DEVP]", mSlotId, "constructor");

        // Assigned after super() returns, so this resolver overwrites any the base constructor
        // set; the first two actions share this object's mHelper and mAdaptor.
        mConfigStateResolver =
                new ConfigurationStateResolver(
                        new ActionPreConfigDefault(this, mHelper, mAdaptor),
                        new ActionConfigVzw(this, mHelper, mAdaptor),
                        new ActionPostConfigVzw(slotId, getListener()));
    }
}
