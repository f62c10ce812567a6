/*
 * A ChatbotRule subtype that adds no behaviour; its constructor only passes the context and slot
 * id to the parent.
 */
package com.bravelin.rcsservice.compatibility.chatbot;

import android.content.Context;

import androidx.annotation.NonNull;

public class ChatbotRule60TmoUs extends ChatbotRule {
    public ChatbotRule60TmoUs(@NonNull Context context, int slotId) {
        super(context, slotId);
    }
}
