package com.bravelin.rcsservice.session.selector;

import android.content.Context;

import com.bravelin.rcsservice.log.SLogger;

/**
 * VzwModeSelector class for mode selection related to Vzw
 */
public class VzwModeSelector extends DefaultModeSelector {
    /**
     * To create VzwModeSelector instance with context and slotId
     * @param context Application context
     * @param slotId sim slot id
     */
    public VzwModeSelector(Context context, int slotId) {
        // Adds no behaviour of its own, so every selection rule comes from DefaultModeSelector.
        super(context, slotId);
        SLogger.dbg("[SESS][MODE]", mSlotId, "Constructor");

    }

}
