/*
 * Reads and writes chatbot settings for one SIM slot. Privacy mode is kept as a string under the
 * "PrivacyDisable" key of the device operator profile, through the access interface got in the
 * constructor. Privacy support and the chatbot feature flag come from the slot's RCS profile
 * chatbot rule. If that profile is not ready, both return false and the event is logged as
 * abnormal. For the feature flag, a fake-capability test setting, when in use, overrides the
 * profile.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.maap.IChatBotConfiguration;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class ChatBotConfiguration implements IChatBotConfiguration {
    private static final String TAG = "[MAAP][" + ChatBotConfiguration.class.getSimpleName() + "]";

    private final Context mContext;
    private final int mSlotId;
    /**
     * Set once in the constructor. The privacy setter and getter both build their path through it.
     */
    IConfPersistAccessible ca;

    public ChatBotConfiguration(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        IConfPersistManager confManager = IConfPersistManager.getInstance(context, slotId);
        ca = confManager.getAccessInterface();
    }

    @Override
    public void setChatBotPrivacyMode(boolean enable) {
        SLogger.dbg(TAG, mSlotId, "setChatBotPrivacyMode : " + enable);
        // The stored key is a disable flag, so the value is inverted: setChatBotPrivacyMode(true)
        // writes "0" and setChatBotPrivacyMode(false) writes "1".
        String enableValue = enable ? "0" : "1";
        ConfPath path = ca.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("PrivacyDisable").build();

        ca.setValue(path, enableValue);
    }

    @Override
    public String getChatBotPrivacyMode() {
        SLogger.dbg(TAG, mSlotId, "getChatBotPrivacyMode");
        ConfPath path = ca.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("PrivacyDisable").build();
        // Returns the raw stored string, not a boolean. When nothing is stored, the default "1"
        // equals what the setter writes for privacy off.
        return ca.getStringValue(path, "1");
    }

    @Override
    public boolean isPrivacySupported() {
        try {
            IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
            IChatbotRule chatbotRule = profileManager.getProfile().getChatbotServiceRule();
            SLogger.dbg(TAG, mSlotId, "isPrivacySupported : " + chatbotRule.isPrivacySupported());
            return chatbotRule.isPrivacySupported();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }
    }

    @Override
    public boolean isChatbotFeatureEnabled() {
        SLogger.dbg(TAG, mSlotId, "isChatbotFeatureEnabled");
        // When the fake-capability setting is on, its CHATBOT value decides the result and the
        // profile is never consulted.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.CHATBOT);
        } else {
            try {
                IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
                IChatbotRule chatbotRule = profileManager.getProfile().getChatbotServiceRule();
                int chatbotMsgTech = chatbotRule.getChatbotMsgTech();
                SLogger.dbg(TAG, mSlotId, "isChatbotFeatureEnabled, ChatbotMsgTech: " + chatbotMsgTech, LoggerTopic.MODULE);
                // Any nonzero messaging technology value counts as enabled; only 0 returns false.
                return chatbotMsgTech != 0;
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
                return false;
            }
        }
    }
}
