/*
 * Per-slot facade that checks its arguments, builds a ConfProviderHelper and hands out that same
 * helper as both the access and the manage interface.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;

/**
 * Gives access to the configuration persistence of one slot.
 */
public class ConfPersistManager implements IConfPersistManager {
    private final ConfPersistHelper mHelper;

    public ConfPersistManager(Context context, int slotId) throws IllegalArgumentException {
        // A null context or a negative slot id fails before any helper exists; slot 0 is accepted.
        if (null == context || slotId < 0) {
            throw new IllegalArgumentException("Context or SlotId is not valid");
        }
        mHelper = new ConfProviderHelper(context, slotId);
    }

    @Override
    public void init() {
        // The helper seeds its private paths and subscribes to SIM events only here, not at
        // construction.
        mHelper.init();
    }

    @Override
    public IConfPersistAccessible getAccessInterface() {
        return mHelper;
    }

    @Override
    public IConfPersistManageable getManageInterface() {
        return mHelper;
    }
}
