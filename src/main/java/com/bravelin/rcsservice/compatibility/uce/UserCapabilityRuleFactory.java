/*
 * Makes user capability rules per slot, passing IUserCapabilityRule.class and the context to the
 * shared base factory.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;

public class UserCapabilityRuleFactory extends RuleFactoryBase {

    public UserCapabilityRuleFactory(Context context) {
        super(context, IUserCapabilityRule.class);
    }

    @Override
    protected IUserCapabilityRule getDefaultRule(int slotId) {
        // Each call builds a new UserCapabilityRule51 for the given slot, using the factory's
        // stored context.
        return new UserCapabilityRule51(mContext, slotId);
    }
}
