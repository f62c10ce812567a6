/*
 * Maps each supported capability to the three text forms in which it can appear, and finds an
 * entry again from any one of those forms. The forms are a parameter name (which may be empty), a
 * tag value, and a short simple value (also possibly empty). getCompleteTag joins the name and
 * value into the form used in a header. The three lookup methods each scan values() in declaration
 * order and return the first entry whose chosen form matches, ignoring case. They return null when
 * no entry matches or when the argument is null.
 */
package com.bravelin.rcsservice.datamodels.useragent;

/**
 * Feature Tags.
 *
 */
public enum FeatureTag {
    // Feature Tag Enum,                      Identifier           Value
    MULTIMEDIA_TELEPHONY("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel",
            "mmtel"),
    OMA_CPM_PAGER_MODE_CPM_MESSAGE("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.msg",
            "oma.cpm.msg"),
    /**
     * This is the first entry with an empty identifier and an empty simple value. Its complete tag
     * is therefore just its value, and fromSimpleValue("") resolves to this entry rather than to
     * any later one that also has an empty simple value.
     */
    OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE("",
            "+g.gsma.rcs.cpm.pager-large", ""),
    OMA_CPM_LARGE_MODE_CPM_MESSAGE("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.largemsg",
            "oma.cpm.largemsg"),
    OMA_CPM_FILETRANSFER("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.filetransfer",
            "oma.cpm.filetransfer"),
    OMA_CPM_CHAT("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.session",
            "oma.cpm.session"),
    OMA_CPM_DEFERRED_MESSAGE("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.oma.cpm.deferred",
            "oma.cpm.deferred"),
    FULL_STORE_AND_FORWARD_GROUP_CHAT("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fullsfgroupchat",
            "rcs.fullsfgroupchat"),
    IMAGE_SHARE("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-is",
            "gsma-is"),
    VIDEO_SHARE("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-vs",
            "gsma-vs"),
    OMA_SIMPLE_IM("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im",
            "rcse.im"),
    SOCIAL_PRESENCE_INFORMATION("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.sp",
            "rcse.sp"),
    OMA_SIMPLE_PRESENCE("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp",
            "rcse.dp"),
    GEOLOCATION_PULL("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopull",
            "rcs.geopull"),
    GEOLOCATION_PULL_USING_FILETRANSFER("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopullft",
            "rcs.geopullft"),
    GEOLOCATION_PUSH("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geopush",
            "rcs.geopush"),
    GEOLOCATION_PUSH_VIA_SMS("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.geosms",
            "rcs.geosms"),
    CHATBOT_COMMUNICATION_USING_SESSION("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot",
            "rcs.chatbot"),
    CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot.sa",
            "rcs.chatbot.sa"),
    CHATBOT_VERSION_SUPPORT(
            "",
            "+g.gsma.rcs.botversion",
            ""
    ),
    CHATBOT_ROLE(
            "",
            "+g.gsma.rcs.isbot",
            ""
    ),
    CHATBOT_PRIVACY_COMMAND("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.alias",
            "rcs.alias"),
    OMA_SIMPLE_FILETRANSFER("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft",
            "rcse.ft"),
    FILETRANSFER_THUMBNAIL("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftthumb",
            "rcs.ftthumb"),
    FILETRANSFER_STORE_AND_FORWARD("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftstandfw",
            "rcs.ftstandfw"),
    FILETRANSFER_VIA_HTTP("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.fthttp",
            "rcs.fthttp"),
    FILETRANSFER_VIA_SMS("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftsms",
            "rcs.ftsms"),
    RCS_IP_CALL("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel.gsma.ipcall",
            "mmtel.gsma.ipcall"),
    RCS_IP_VIDEO_CALL_ONLY("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel.gsma.ipcall.ipvideocallonly",
            "mmtel.gsma.ipcall.ipvideocallonly"),
    CS_VOICE_AND_IM_SESSION("",
            "+g.3gpp.cs-voice", ""),
    CS_VIDEO_AND_IM_SESSION("",
            "+g.3gpp.cs-video", ""),
    POST_CALL("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callunanswered",
            "gsma.callunanswered"),
    SHARED_MAP("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedmap",
            "gsma.sharedmap"),
    SHARED_SKETCH("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch",
            "gsma.sharedsketch"),
    CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION("+g.3gpp.icsi-ref",
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer",
            "gsma.callcomposer"),
    CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION("",
            "+g.gsma.callcomposer",
            ""),
    PLUG_INS("+g.3gpp.iari-ref",
            "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.plugin",
            "rcs.plugin"),
    /**
     * SIP_VIDEO and RTT_TEXT have bare tokens as values and no identifier, so getCompleteTag
     * returns "video" or "text" unchanged.
     */
    SIP_VIDEO("",
            "video",
            ""),
    SMS_IP("",
            "+g.3gpp.smsip",
            ""),
    RTT_TEXT("",
            "text",
            "");

    /**
     * This is the parameter name placed before "=". It is empty for entries whose value is the
     * whole tag, and getCompleteTag tests that emptiness to choose the output form.
     */
    private final String mTagIdentifier;
    /**
     * This is the tag value. fromString matches against it, and getCompleteTag quotes it when an
     * identifier is present.
     */
    private final String mValue;
    /**
     * This is the short form matched by fromSimpleValue. It is empty for entries that have an
     * empty identifier.
     */
    private final String mSimpleValue;

    /**
     * Stores the three forms as given, with no checks. A null argument would make getCompleteTag
     * or the lookups throw, because they call isEmpty and equalsIgnoreCase on these fields.
     */
    FeatureTag(String tagIdentifier, String tagValue, String simpleValue) {
        mTagIdentifier = tagIdentifier;
        mValue = tagValue;
        mSimpleValue = simpleValue;
    }

    /**
     * Get the complete feature tag value.
     *
     * @return complete feature tag value
     */
    public String getCompleteTag() {
        // With an identifier, this yields name="value". For example, MULTIMEDIA_TELEPHONY gives
        // +g.3gpp.icsi-ref="urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel". Without one, the value
        // stands alone, so CHATBOT_ROLE gives +g.gsma.rcs.isbot.
        return !mTagIdentifier.isEmpty() ? (mTagIdentifier + "=" + "\"" + mValue + "\"") : mValue;
    }

    /**
     * Get feature tag with value as per the given string.
     *
     * @param value feature tag string value
     * @return feature tag enum value if available else null
     */
    public static FeatureTag fromString(String value) {
        // This is a linear scan over every constant, and the first match in declaration order
        // wins. Each tag value in the table is distinct, so at most one entry can match here.
        for (final FeatureTag tag : FeatureTag.values()) {
            // The match is on the tag value only, not on the identifier or the simple value.
            // "+G.GSMA.RCS.ISBOT" finds CHATBOT_ROLE, but "isbot" or "mmtel" finds nothing. A null
            // argument never matches, so the method falls through to null.
            if (tag.mValue.equalsIgnoreCase(value)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Get complete feature tag value from the simple value.
     *
     * @param simpleValue simple feature tag value
     * @return FeatureTag value from simple value
     */
    public static FeatureTag fromSimpleValue(String simpleValue) {
        for (final FeatureTag tag : FeatureTag.values()) {
            // Several entries share an empty simple value, so an empty argument returns the
            // earliest of them in declaration order. A null argument matches nothing.
            if (tag.mSimpleValue.equalsIgnoreCase(simpleValue)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Get complete feature tag value.
     *
     * @param completeValue complete feature tag value
     * @return feature tag value provided as complete value
     */
    public static FeatureTag fromCompleteValue(String completeValue) {
        for (final FeatureTag tag : FeatureTag.values()) {
            // Builds each tag's complete form, as getCompleteTag gives it, on every call, then
            // compares ignoring case; a null value returns null.
            final String completeFeatureTag = tag.getCompleteTag();
            if (completeFeatureTag.equalsIgnoreCase(completeValue)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Returns the value without the identifier or quotes. This is the same string fromString
     * accepts back.
     */
    public String getTagValue() {
        return mValue;
    }

    /**
     * Returns the short form, which may be empty. Passing it to fromSimpleValue returns this entry
     * whenever it is non-empty.
     */
    public String getSimpleValue() {
        return mSimpleValue;
    }
}
