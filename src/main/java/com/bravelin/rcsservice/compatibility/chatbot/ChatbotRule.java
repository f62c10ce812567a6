/*
 * Resolves chatbot settings for one SIM slot by layering up to three sources, later ones winning
 * when they hold a value. Several getters first check a test-feature setting and return it at once
 * when it is non-empty or non-zero. Next they read a device operator profile entry into a
 * fallback, catching and logging any failure so the earlier default survives. Finally they look up
 * the slot's own configuration path, passing that fallback as the default. The two support checks
 * derive their answer from getChatbotMsgTech unless fake capabilities are switched on for the slot
 * through mContext and mSlotId.
 */
package com.bravelin.rcsservice.compatibility.chatbot;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.datamodels.types.settings.Maap;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.log.SLogger;

public class ChatbotRule extends ServiceRuleBase implements IChatbotRule {

    /**
     * Builds the rule for the given slot, leaving the configuration root choice to the base class.
     */
    public ChatbotRule(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Same as the two-argument form but hands an explicit configuration root to the base class.
     */
    public ChatbotRule(Context context, int slotId, ConfPath.Root root) {
        super(context, slotId, root);
    }

    @Override
    public String getChatbotDirectoryFqdn() {
        String defaultValue = "";

        defaultValue = SettingsUtil.getStringFromTestFeature(
                mConfig, Maap.CHATBOT_DIRECTORY, defaultValue);
        // An empty test value counts as no override, so an empty directory cannot be forced
        // through the test feature.
        if (!defaultValue.isEmpty()) {
            return defaultValue;
        }

        // If the profile lookup throws, defaultValue stays the empty string from the test-feature
        // step.
        try {
            ConfPath chatbotDirectory = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("ChatbotDirectory")
                    .build();

            defaultValue = mConfig.getStringValue(chatbotDirectory, "");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for ChatbotDirectory");
        }

        // The slot's Messaging/Chatbot/ChatbotDirectory entry is read with the profile value as
        // its default.
        ConfPath path = getConfPathBuilder().append("Messaging").append("Chatbot").append(
                "ChatbotDirectory").build();

        String ret = getConfInterface().getStringValue(path, defaultValue);

        SLogger.dbg("[COMP]", mSlotId, "getChatbotDirectoryFqdn: " + ret);

        return ret;
    }

    @Override
    public int getIdentityInEnrichedSearch () {
        int defaultValue = 0;

        defaultValue = SettingsUtil.getIntegerFromTestFeature(
                mConfig, Maap.IDENTITY_IN_ENRICHED_SEARCH, defaultValue);
        // Zero doubles as "no override" here, so a test setting cannot force the result to 0.
        if (defaultValue != 0) {
            return defaultValue;
        }

        try {
            ConfPath identityInEnrichedSearch = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("IdentityInEnrichedSearch")
                    .build();

            defaultValue = mConfig.getIntegerObjectValue(identityInEnrichedSearch,
                    Integer.valueOf(0));
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for IdentityInEnrichedSearch");
        }

        ConfPath path = getConfPathBuilder().append("Messaging").append("Chatbot").append(
                "IdentityInEnrichedSearch").build();

        // With no slot entry and a profile value of 1, the method returns 1; with neither source
        // set it returns 0.
        int ret = getConfInterface().getIntegerObjectValue(path, Integer.valueOf(defaultValue));

        SLogger.dbg("[COMP]", mSlotId, "getIdentityInEnrichedSearch: " + ret);

        return ret;
    }


    /**
     * Has no test-feature step; the profile userName is only a fallback for the slot's
     * SERVICEPROVIDEREXT/Chatbot/userName entry.
     */
    @Override
    public String getHttpUserName() {
        String defaultValue = "";

        try {
            ConfPath userName = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("userName")
                    .build();

            defaultValue = mConfig.getStringValue(userName, "");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration.xml for userName");
        }

        // These credentials and store settings sit under SERVICEPROVIDEREXT/Chatbot, not under the
        // Messaging/Chatbot branch used by the directory lookups.
        ConfPath path = getConfPathBuilder().append("SERVICEPROVIDEREXT").append("Chatbot")
                .append("userName").build();

        String ret = getConfInterface().getStringValue(path, defaultValue);

        SLogger.dbg("[COMP]", mSlotId, "getHttpUserName: " + ret);

        return ret;
    }

    /**
     * Same two-step lookup as getHttpUserName, using the password key in both sources.
     */
    @Override
    public String getHttpPassword() {
        String defaultValue = "";

        try {
            ConfPath httpPassword = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("password")
                    .build();

            defaultValue = mConfig.getStringValue(httpPassword, "");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration.xml for password");
        }

        ConfPath path = getConfPathBuilder().append("SERVICEPROVIDEREXT").append("Chatbot")
                .append("password").build();

        String ret = getConfInterface().getStringValue(path, defaultValue);

        // The password itself is never logged
        SLogger.dbg("[COMP]", mSlotId, "getHttpPwd: " + (ret.isEmpty() ? "<empty>" : "<hidden>"));

        return ret;
    }

    /**
     * Falls back to an empty string when neither the profile nor the slot's storehome entry is
     * set.
     */
    @Override
    public String getStoreHome() {
        String defaultValue = "";

        try {
            ConfPath storeHome = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("storehome")
                    .build();

            defaultValue = mConfig.getStringValue(storeHome, "");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration.xml for storehome");
        }

        ConfPath path = getConfPathBuilder().append("SERVICEPROVIDEREXT").append("Chatbot")
                .append("storehome").build();

        String ret = getConfInterface().getStringValue(path, defaultValue);

        SLogger.dbg("[COMP]", mSlotId, "getStoreHome: " + ret);

        return ret;
    }

    @Override
    public String getStoreCategory() {
        String defaultValue = "";

        // Reads the storecategories key in both sources; the local name is reused from
        // getStoreHome.
        try {
            ConfPath storeHome = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("storecategories")
                    .build();

            defaultValue = mConfig.getStringValue(storeHome, "");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration.xml for storecategories");
        }

        ConfPath path = getConfPathBuilder().append("SERVICEPROVIDEREXT").append("Chatbot")
                .append("storecategories").build();

        String ret = getConfInterface().getStringValue(path, defaultValue);

        SLogger.dbg("[COMP]", mSlotId, "getStoreCategory: " + ret);

        return ret;
    }

    /**
     * Supported only for a message technology value of 1 or 2: for example 2 gives true, while 0
     * (unset) or 3 gives false.
     */
    @Override
    public boolean isChatbotSupported() {
        // With fake capabilities in use, the CHATBOT switch alone decides and the configuration is
        // never read.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.CHATBOT);
        } else {
            int chabotMsgTech = getChatbotMsgTech();
            SLogger.dbg("[COMP]", mSlotId, "isChatbotSASupported: chabotMsgTech: " + chabotMsgTech);

            if (chabotMsgTech > 0 && chabotMsgTech < 3) {
                SLogger.dbg("[COMP]", mSlotId, "isChatbotSupported: true");
                return true;
            } else {
                SLogger.dbg("[COMP]", mSlotId, "isChatbotSupported: false");
                return false;
            }
        }
    }

    /**
     * Any value above 1 counts, so 2 makes both this and isChatbotSupported true, while 3 makes
     * only this one true.
     */
    @Override
    public boolean isChatbotSASupported() {
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            // Fake capabilities override the configuration here too, using the separate CHATBOT_SA
            // switch.
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.CHATBOT_SA);
        } else {
            int chabotMsgTech = getChatbotMsgTech();
            SLogger.dbg("[COMP]", mSlotId, "isChatbotSASupported: chabotMsgTech: " + chabotMsgTech);
            if (chabotMsgTech > 1) {
                SLogger.dbg("[COMP]", mSlotId, "isChatbotSASupported: true");
                return true;
            } else {
                SLogger.dbg("[COMP]", mSlotId, "isChatbotSASupported: false");
                return false;
            }
        }
    }

    @Override
    public String getBotInfoFqdn() {
        String defaultValue = "";

        // A non-empty BOT_INFO_FQDN_ROOT test setting is returned without consulting either
        // configuration source.
        defaultValue = SettingsUtil.getStringFromTestFeature(
                mConfig, Maap.BOT_INFO_FQDN_ROOT, defaultValue);
        if (!defaultValue.isEmpty()) {
            return defaultValue;
        }

        try {
            ConfPath botinfoFQDNRoot = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("BotinfoFQDNRoot")
                    .build();

            defaultValue = mConfig.getStringValue(botinfoFQDNRoot, "");

            SLogger.dbg("[COMP]", mSlotId, "getBotInfoFdn, defaultValue: " + defaultValue);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for BotInfoFQDNRoot");
        }

        // The slot's Messaging/Chatbot/BotinfoFQDNRoot entry wins over the profile value when
        // present.
        ConfPath path = getConfPathBuilder().append("Messaging").append("Chatbot").append(
                "BotinfoFQDNRoot").build();

        String ret = getConfInterface().getStringValue(path, defaultValue);

        SLogger.dbg("[COMP]", mSlotId, "getBotInfoFqdn: " + ret);

        return ret;
    }

    /**
     * Both support checks depend on this value, so changing its sources or defaults changes what
     * they report.
     */
    @Override
    public int getChatbotMsgTech() {
        int defaultValue = 0;

        defaultValue = SettingsUtil.getIntegerFromTestFeature(
                mConfig, Maap.CHATBOT_MSG_TECH, defaultValue);
        // A test value of 0 cannot be forced, because 0 is what an unset test feature returns.
        if (defaultValue != 0) {
            return defaultValue;
        }

        try {
            ConfPath chatbotMsgTech = mConfig.getConfPathBuilder(
                ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("ChatbotMsgTech")
                .build();

            // Unlike the other profile reads, this call passes no default; any exception leaves
            // defaultValue at 0.
            defaultValue = mConfig.getIntegerObjectValue(chatbotMsgTech);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for ChatbotMsgTech");
        }

        // This value lives under IM/ChatbotMsgTech in the slot configuration, not under
        // Messaging/Chatbot.
        ConfPath path = getConfPathBuilder().append("IM").append("ChatbotMsgTech").build();

        // If the slot entry is absent and the profile holds 2, the result is 2 and both support
        // checks report true.
        int ret = getConfInterface().getIntegerObjectValue(path, Integer.valueOf(defaultValue));

        SLogger.dbg("[COMP]", mSlotId, "getChatbotMsgTech: " + ret);

        return ret;
    }

    /**
     * Has no test-feature step; the profile's SpecificChatbotsList is only a fallback for the slot
     * entry.
     */
    @Override
    public String getSpecificChatbotListFqdn() {
         String defaultValue = "";

         try {
            ConfPath specificChatbotsListRoot = mConfig.getConfPathBuilder(
                ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("SpecificChatbotsList")
                .build();

            defaultValue = mConfig.getStringValue(specificChatbotsListRoot, "");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for SpecificChatbotsList");
         }

         ConfPath path = getConfPathBuilder().append("Messaging").append("Chatbot").append(
            "SpecificChatbotsList").build();

         String ret = getConfInterface().getStringValue(path, defaultValue);

         SLogger.dbg("[COMP]", mSlotId, "getSpecificChatbotListFqdn: " + ret);

         return ret;
    }

    @Override
    public boolean isPrivacySupported() {

        // A test setting of false forces privacy support on; true, also the value when the feature
        // is unset, falls through to configuration.
        if (!SettingsUtil.getBooleanFromTestFeature(mConfig, Maap.PRIVACY_DISABLE, true)) {
            return true;
        }

        // Starting from "1" means privacy stays unsupported when neither the profile nor the slot
        // sets PrivacyDisable.
        String defaultValue = "1";

        try {
            ConfPath path = mConfig.getConfPathBuilder(
                    ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("PrivacyDisable")
                    .build();
            defaultValue = mConfig.getStringValue(path, "1");
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for PrivacyDisable");
        }

        ConfPath path = getConfPathBuilder().append("Messaging").append("Chatbot")
                .append("PrivacyDisable").build();
        // Any value other than "0", such as "1", an empty string or "false", makes the method
        // return false.
        String ret = getConfInterface().getStringValue(path, defaultValue);
        SLogger.dbg("[COMP]", mSlotId, "isPrivacySupported : " + ret);
        // Privacy is supported only when PrivacyDisable is "0"
        return ret.equals("0");
    }

    @Override
    public boolean isInitializeBotEnabled() {
        // Reads only the test feature, so bot initialization is enabled unless INITIALIZE_BOT is
        // explicitly set to false.
        return SettingsUtil.getBooleanFromTestFeature(mConfig, Maap.INITIALIZE_BOT, true);
    }


}
