/*
 * Abstract content-sharing rule that joins ServiceRuleBase to ICshRule; its constructors only
 * forward the context, slot id and an optional configuration profile root.
 */
package com.bravelin.rcsservice.compatibility.csh;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.interfaces.compatibility.csh.ICshRule;

public abstract class CshRule extends ServiceRuleBase implements
        ICshRule {
    public CshRule(Context context, int slotId) {
        super(context, slotId);
    }

    public CshRule(Context context, int slotId, ConfPath.Root confProfile) {
        super(context, slotId, confProfile);
    }
}
