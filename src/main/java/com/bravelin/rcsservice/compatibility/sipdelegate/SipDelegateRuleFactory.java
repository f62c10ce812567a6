/*
 * Rule factory keyed to ISipDelegateRule whose default rule for a slot is a SipDelegateRule
 * created with the factory's context and that slot id.
 */
package com.bravelin.rcsservice.compatibility.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.sipdelegate.ISipDelegateRule;

public class SipDelegateRuleFactory extends RuleFactoryBase {
    public SipDelegateRuleFactory(Context context) {
        super(context, ISipDelegateRule.class);
    }

    @Override
    protected ISipDelegateRule getDefaultRule(int slotId) {
        return new SipDelegateRule(mContext, slotId);
    }
}
