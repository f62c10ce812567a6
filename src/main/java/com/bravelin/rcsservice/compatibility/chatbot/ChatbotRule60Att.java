/*
 * Chatbot rule whose standalone chatbot support follows the per-slot fake capability test setting;
 * without that setting it reports no support.
 */
package com.bravelin.rcsservice.compatibility.chatbot;

import android.content.Context;

import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;

public class ChatbotRule60Att extends ChatbotRule {
    public ChatbotRule60Att(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public boolean isChatbotSASupported() {
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.CHATBOT_SA);
        } else {
            // Without fake capabilities the answer is fixed at false for this rule.
            return false;
        }
    }
}
