/*
 * Narrows a live capability bitmask to the bits also stored for this slot in the registration info
 * table. Both overrides look up the table row by slot id and AND the input with the stored value,
 * logging the result in hex.
 */
package com.bravelin.rcsservice.compatibility.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.database.RegistrationInfoTable;
import com.bravelin.rcsservice.log.SLogger;

public class SipDelegateRule60TmoUs extends SipDelegateRule {

    public SipDelegateRule60TmoUs(Context context, int subId) {
        super(context, subId);
    }

    @Override
    public long getCachedRcsCapability(long actualCapability) {
        RegistrationInfoTable table = RegistrationInfoTable.getInstance(mContext,
                mSlotId);
        if (table.checkIfValueExist("slot_id",
                String.valueOf(mSlotId)) && getSipDelegateWaitTimeout() != 0) {
            // Masking only applies when a row exists and the wait timeout is nonzero. For example,
            // actual 0x7 with stored 0x5 gives 0x5; otherwise the input is returned unchanged.
            actualCapability &= table.getCapability(mSlotId);
        }
        SLogger.dbg("[COMP]", mSlotId, "getCachedRcsCapability: 0x" + Long.toHexString(actualCapability));
        return actualCapability;
    }

    @Override
    public long getCachedDelegateCapability(long actualCapability) {
        // Starting at zero means a slot without a stored row reports no delegate capability,
        // unlike the RCS variant, which then passes the input through.
        long cachedCapability = 0;
        RegistrationInfoTable table = RegistrationInfoTable.getInstance(mContext,
                mSlotId);
        if (table.checkIfValueExist("slot_id",
                String.valueOf(mSlotId))) {
            cachedCapability = actualCapability & table.getDelegateCapability(mSlotId);
        }
        SLogger.dbg("[COMP]", mSlotId, "getCachedDelegateCapability: 0x" + Long.toHexString(
                cachedCapability));
        return cachedCapability;
    }


}
