/*
 * Builds IGeneralRule objects through RuleFactoryBase, passing IGeneralRule.class as the rule
 * type. A plain GeneralRule serves as the default rule for a slot.
 */
package com.bravelin.rcsservice.compatibility.general;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;

public class GeneralRuleFactory extends RuleFactoryBase {

    public GeneralRuleFactory(Context context) {
        super(context, IGeneralRule.class);
    }

    @Override
    protected IGeneralRule getDefaultRule(int slot) {
        return new GeneralRule(mContext, slot);
    }
}
