/*
 * Rule factory keyed to IMmTelRule whose default rule for a slot is a plain MmTelRule built with
 * the factory's context and that slot id.
 */
package com.bravelin.rcsservice.compatibility.mmtel;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.mmtel.IMmTelRule;

public class MmTelRuleFactory extends RuleFactoryBase {
    public MmTelRuleFactory(Context context) {
        super(context, IMmTelRule.class);
    }

    @Override
    protected IMmTelRule getDefaultRule(int slotId) {
        return new MmTelRule(mContext, slotId);
    }
}
