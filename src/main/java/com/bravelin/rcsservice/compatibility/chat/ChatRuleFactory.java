/*
 * Builds chat compatibility rules through the shared base factory, registering the chat rule
 * interface and supplying ChatRule51 as each slot's default.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;

public class ChatRuleFactory extends RuleFactoryBase {
    public ChatRuleFactory(Context context) {
        super(context, IChatRule.class);
    }

    @Override
    protected IChatRule getDefaultRule(int slotId) {
        // Each call creates a new rule bound to the inherited context and the given slot.
        return new ChatRule51(mContext, slotId);
    }
}
