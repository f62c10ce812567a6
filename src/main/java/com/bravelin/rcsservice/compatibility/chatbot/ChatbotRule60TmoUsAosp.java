/*
 * Chatbot rule that differs from the default only by passing the capability discovery
 * configuration root to the base class.
 */
package com.bravelin.rcsservice.compatibility.chatbot;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;

public class ChatbotRule60TmoUsAosp extends ChatbotRule {

    public ChatbotRule60TmoUsAosp(Context context, int slotId) {
        super(context, slotId, ConfPath.Root.CAPABILITY_DISCOVERY);
    }
}
