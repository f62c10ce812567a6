/*
 * Answers SIP delegate questions for one slot. It reads a wait timeout from the device operator
 * profile and multiplies it by 1000. Its two capability filters drop all delegate bits and pass
 * RCS bits through unchanged.
 */
package com.bravelin.rcsservice.compatibility.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.interfaces.compatibility.sipdelegate.ISipDelegateRule;
import com.bravelin.rcsservice.log.SLogger;

public class SipDelegateRule extends ServiceRuleBase implements
        ISipDelegateRule {

    public SipDelegateRule(Context context, int slotIndex) {
        super(context, slotIndex);
    }

    @Override
    public int getSipDelegateWaitTimeout() {
        // Stays 0 if building the path or reading it throws, so a broken entry yields a zero
        // timeout.
        int sipDelegateWaitTimeout = 0;

        try {
            ConfPath confPath = getConfInterface()
                    .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("SipDelegateWaitTimeout").build();

            sipDelegateWaitTimeout = getConfInterface().getIntegerObjectValue(confPath, 0);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration.xml for "
                    + "SipDelegateWaitTimeout");
        }

        // Configured value times 1000, e.g. 5 becomes 5000; an unset node reads as 0 and stays 0.
        sipDelegateWaitTimeout = sipDelegateWaitTimeout * 1000;

        return sipDelegateWaitTimeout;
    }

    @Override
    public long getCachedDelegateCapability(long bitCap) {
        // Ignores bitCap, so every delegate capability bit is cleared.
        return 0x0;
    }

    @Override
    public long getCachedRcsCapability(long bitCap) {
        // Returns bitCap unchanged.
        return bitCap;
    }
}
