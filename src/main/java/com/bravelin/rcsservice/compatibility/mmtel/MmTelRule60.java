/*
 * Authorizes IR.94 video from configuration instead of unconditionally, layering a device operator
 * profile value under the rule's own SERVICES value.
 */
package com.bravelin.rcsservice.compatibility.mmtel;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.log.SLogger;

public class MmTelRule60 extends MmTelRule {

    public MmTelRule60(Context context, int slotIndex) {
        super(context, slotIndex);
    }

    public MmTelRule60(Context context, int slotIndex, Root rootType) {
        super(context, slotIndex, rootType);
    }

    @Override
    public boolean isIR94VideoAuthorized() {
        // Device operator profile value, true when that node is absent; it serves only as the
        // fallback for the read below.
        boolean dev = mConfig.getBooleanObjectValue(
                mConfig.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
                        .append("IR94VideoAuth").build(), true);

        // The rule's own SERVICES/IR94VideoAuth wins when set; e.g. with it unset and the device
        // node false, the result is false.
        boolean res = mConfig.getBooleanObjectValue(
                getConfPathBuilder().append("SERVICES")
                        .append("IR94VideoAuth").build(), dev);

        SLogger.dbg("[COMP]", mSlotId, "isIR94VideoAuthorized: " + res);
        return res;
    }

}
