/*
 * Supplies chatbot rules per SIM slot: it passes the IChatbotRule type to the base factory and
 * uses the plain ChatbotRule as the slot default.
 */
package com.bravelin.rcsservice.compatibility.chatbot;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;

public class ChatbotRuleFactory extends RuleFactoryBase {
    public ChatbotRuleFactory(Context context) {
        super(context, IChatbotRule.class);
    }

    @Override
    protected IChatbotRule getDefaultRule(int slotId) {
        // A new instance is built on each call.
        return new ChatbotRule(mContext, slotId);
    }
}
