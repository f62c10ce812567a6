/*
 * Settings keys, one per capability plus an IsUsingFakeCapab switch, under a category whose path
 * is "Auth" rather than the enum's own name; getCategoryPath gives that for every constant.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum FakeCapab implements ISettingsConstant {
    /**
     * CATEGORY_PATH is a constant too, so values() yields it alongside the capability keys.
     */
    CATEGORY_PATH("Auth"),
    IS_USING_FAKE_CAPAB("IsUsingFakeCapab"),
    CHAT("Chat"),
    GROUP_CHAT("GroupChat"),
    FT("Ft"),
    FT_OVER_HTTP("FtOverHttp"),
    FT_THUMB("FtThumb"),
    FT_ST_AND_FW("FtStAndFw"),
    STANDALONE_MSG("StandaloneMsg"),
    GEOLOC_PULL("GeolocPull"),
    GEOLOC_PUSH("GeolocPush"),
    IMAGE_SHARING("ImageSharing"),
    VIDEO_SHARING("VideoSharing"),
    RCS_IP_VOICE_CALL("RcsIPVoiceCall"),
    RCS_IP_VIDEO_CALL("RcsIPVideoCall"),
    CHATBOT("Chatbot"),
    CHATBOT_SA("ChatbotSA");

    private final String mPath;

    FakeCapab(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return FakeCapab.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
