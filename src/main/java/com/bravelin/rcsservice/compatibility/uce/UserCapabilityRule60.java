package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;

/**
 * Negative configured or provisioned expiries fall back to 30 days (2592000 seconds); zero and
 * positive values pass through unchanged.
 */
public class UserCapabilityRule60 extends UserCapabilityRule {
    private static final int RCS_CAPA_INFO_EXPIRY
        = 30 * 24 * 60 * 60; // default value, times of second
    private static final int NON_RCS_CAPA_INFO_EXPIRY
        = 30 * 24 * 60 * 60; // default value, times of second

    /**
     * Constructor for UserCapabilityRule60.
     *
     * @param context for communicate with framework.
     * @param slotId is slot id of sim.
     */
    public UserCapabilityRule60(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Constructor for UserCapabilityRule60.
     *
     * @param context for communicate with framework.
     * @param slotId is slot id of sim.
     * @param rootType is root type of configuration.
     */
    public UserCapabilityRule60(Context context, int slotId, ConfPath.Root rootType) {
        super(context, slotId, rootType);
    }

    @Override
    public int getNonRcsCapabilityInfoExpiry() {
        int res = super.getNonRcsCapabilityInfoExpiry();

        if (res < 0) {
            return NON_RCS_CAPA_INFO_EXPIRY;
        } else {
            return res;
        }
    }

    /**
     * The value comes from the active data subscription; a negative result becomes
     * RCS_CAPA_INFO_EXPIRY.
     */
    @Override
    public int getFrameworkCapabilityInfoExpiry() {
        int res = super.getFrameworkCapabilityInfoExpiry();

        if (res < 0) {
            return RCS_CAPA_INFO_EXPIRY;
        } else {
            return res;
        }
    }
}
