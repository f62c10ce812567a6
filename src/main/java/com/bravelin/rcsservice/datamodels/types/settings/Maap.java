/*
 * Six settings keys under the "Maap" category; getCategoryPath returns that string for every
 * constant by reading CATEGORY_PATH, which values() also yields as a seventh constant.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum Maap implements ISettingsConstant {
    CATEGORY_PATH("Maap"),
    CHATBOT_DIRECTORY("ChatbotDirectory"),
    BOT_INFO_FQDN_ROOT("BotinfoFQDNRoot"),
    IDENTITY_IN_ENRICHED_SEARCH("IdentityInEnrichedSearch"),
    PRIVACY_DISABLE("PrivacyDisable"),
    CHATBOT_MSG_TECH("ChatbotMsgTech"),
    INITIALIZE_BOT("InitializeBot");

    private final String mPath;

    Maap(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return Maap.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
