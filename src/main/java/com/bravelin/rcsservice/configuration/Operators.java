/*
 * Maps a slot's configured operator name to one of a fixed set of operator constants. isMatched
 * reads the "name" leaf under the device operator profile, using an empty string as the default,
 * and compares it exactly with a constant's display name. getOperator tries each constant in
 * declaration order and falls back to DEFAULT when none match.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;

public enum Operators {
    ATT("AT&T"),
    TMOUS("T-MobileUS"),
    VZW("VerizonWireless"),
    DEFAULT("DefaultOperator");

    String mName;

    Operators(String name) {
        this.mName = name;
    }

    public static boolean isMatched(Context context, int slotId, Operators operator) {
        try {
            IConfPersistAccessible confPersistImpl =
                    IConfPersistManager.getInstance(context, slotId).getAccessInterface();
            ConfPath operatorNameConfPath =
                    confPersistImpl
                            .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("name")
                            .build();
            String operatorName = confPersistImpl.getStringValue(operatorNameConfPath, "");

            // The comparison is exact and case-sensitive against mName, so a stored name differing
            // only in case matches no constant.
            return operator.mName.equals(operatorName);

        } catch (IllegalStateException | IllegalArgumentException e) {
            // Configuration access failures of these two kinds count as no match, so getOperator
            // ends up returning DEFAULT rather than throwing.
            return false;
        }
    }

    public static Operators getOperator(Context context, int slotId) {
        // Each iteration re-reads the configuration through isMatched, so one call may perform up
        // to four lookups; DEFAULT is also tried, and matches when the stored name is its own
        // display name.
        for (Operators operator : Operators.values()) {
            if (isMatched(context, slotId, operator)) {
                return operator;
            }
        }
        return DEFAULT;
    }
}
