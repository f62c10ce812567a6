/*
 * Base MMTEL rule for one SIM slot; its only decision, IR.94 video authorization, is granted
 * unconditionally here, while MmTelRule60 replaces it with configuration lookups.
 */
package com.bravelin.rcsservice.compatibility.mmtel;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.interfaces.compatibility.mmtel.IMmTelRule;
import com.bravelin.rcsservice.log.SLogger;

public class MmTelRule extends ServiceRuleBase implements IMmTelRule {

    public MmTelRule(Context context, int slotIndex) {
        super(context, slotIndex);
    }

    public MmTelRule(Context context, int slotIndex, Root rootType) {
        super(context, slotIndex, rootType);
    }

    @Override
    public boolean isIR94VideoAuthorized() {
        SLogger.dbg("[COMP]", mSlotId, "isIR94VideoAuthorized");
        // Fixed answer with no configuration consulted; the debug line only records the call.
        return true;
    }
}
