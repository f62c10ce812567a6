/*
 * Provisioning strategy that does no provisioning work: each start variant immediately reports
 * PROVISIONED to the callback for this slot, and each stop variant reports UNPROVISIONED, both
 * with ReasonCode.UNSPECIFIED and an empty message. Unlike the external strategies, it never calls
 * setState, so only the listener learns of the change.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl;

import android.content.Context;

import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningCallback;
import com.bravelin.rcsservice.deviceprovisioning.ReasonCode;
import com.bravelin.rcsservice.deviceprovisioning.State;
import com.bravelin.rcsservice.log.SLogger;

public class DefaultConfiguration extends DeviceProvisioning {

    public DefaultConfiguration(Context context, int phoneId, DeviceProvisioningCallback listener) {
        super(context, phoneId, listener);
    }

    @Override
    public void start() {
        // The callback runs synchronously inside start(), so the caller is told PROVISIONED before
        // start() returns.
        SLogger.dbg("[DEVP]", mSlotId, "start");
        mListener.onProvisioningState(
                mSlotId, State.PROVISIONED, ReasonCode.UNSPECIFIED, "");
    }

    @Override
    public void startForced() {
        SLogger.dbg("[DEVP]", mSlotId, "startForced");
        mListener.onProvisioningState(
                mSlotId, State.PROVISIONED, ReasonCode.UNSPECIFIED, "");
    }

    @Override
    public void startByUser() {
        SLogger.dbg("[DEVP]", mSlotId, "startByUser");
        mListener.onProvisioningState(
                mSlotId, State.PROVISIONED, ReasonCode.UNSPECIFIED, "");
    }

    @Override
    public void stop() {
        SLogger.dbg("[DEVP]", mSlotId, "stop");
        mListener.onProvisioningState(
                mSlotId, State.UNPROVISIONED, ReasonCode.UNSPECIFIED, "");
    }

    @Override
    public void stopByUser() {
        SLogger.dbg("[DEVP]", mSlotId, "stopByUser");
        mListener.onProvisioningState(
                mSlotId, State.UNPROVISIONED, ReasonCode.UNSPECIFIED, "");
    }

    /**
     * Nothing is registered or held by this strategy, so there is nothing to release.
     */
    @Override
    public void destroy() {

    }
}
