/*
 * Abstract base for SIP delegate indication handlers that builds on UnsolicitedRcsMsg and reports
 * the inherited unsolicited RIL indication format set.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;

/**
 * This class contains the base class for Sip Delegate
 */
public abstract class RilIndDelegateBase extends UnsolicitedRcsMsg {

    public RilIndDelegateBase(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        // Subclasses share this inherited format set rather than supplying their own.
        return mUnsolRilIndFormatSet;
    }

}
