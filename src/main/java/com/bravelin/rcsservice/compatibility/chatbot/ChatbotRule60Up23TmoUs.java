/*
 * Chatbot rule rooted at capability discovery configuration that reads the chatbot messaging
 * technology from configuration, falling back to the inherited value.
 */
package com.bravelin.rcsservice.compatibility.chatbot;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.log.SLogger;

public class ChatbotRule60Up23TmoUs extends ChatbotRule {
    public ChatbotRule60Up23TmoUs(Context context, int slotId) {
        super(context, slotId, ConfPath.Root.CAPABILITY_DISCOVERY);
    }

    @Override
    public int getChatbotMsgTech() {
        Integer value;
        // The lookup path MESSAGING/Chatbot/ChatbotMsgTech is appended under the builder's root.
        value = getConfInterface().getIntegerObjectValue(getConfPathBuilder()
                .append("MESSAGING")
                .append("Chatbot")
                .append("ChatbotMsgTech").build());
        SLogger.dbg("[COMP]", mSlotId, "getChatbotMsgTech: " + value);
        // A configured value, even 0, is returned unboxed; only null defers to the base rule.
        if (value != null) {
            return value;
        } else {
            return super.getChatbotMsgTech();
        }
    }
}
