/*
 * Creates ICshRule instances per slot. It registers the ICshRule type with RuleFactoryBase and
 * supplies a CshRule51 for the slot as the default rule.
 */
package com.bravelin.rcsservice.compatibility.csh;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.csh.ICshRule;

public class CshRuleFactory extends RuleFactoryBase<ICshRule> {
    public CshRuleFactory(Context context) {
        super(context, ICshRule.class);
    }

    @Override
    protected ICshRule getDefaultRule(int slotId) {
        return new CshRule51(mContext, slotId);
    }
}
