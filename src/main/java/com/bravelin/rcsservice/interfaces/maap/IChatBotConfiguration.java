/*
 * Supplies one lazily created chatbot configuration per slot id and reports whether chatbots and
 * privacy are supported; the privacy mode is read as a String but set with a boolean.
 */
package com.bravelin.rcsservice.interfaces.maap;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.maap.ChatBotConfiguration;

public interface IChatBotConfiguration {

    SparseArray<IChatBotConfiguration> sMe = new SparseArray<IChatBotConfiguration>();
    static IChatBotConfiguration getInstance(Context context, int slotId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(slotId) < 0)
                sMe.put(slotId, new ChatBotConfiguration(context, slotId));
            return  sMe.get(slotId);
        }
    }

    boolean isPrivacySupported();

    boolean isChatbotFeatureEnabled();

    String getChatBotPrivacyMode();

    void setChatBotPrivacyMode(boolean enableChatbotPrivacy);

}
