/*
 * Turns a UserCapInfo's capability flags into an ordered, duplicate-free set of SIP feature tags,
 * then renders them as one readable string. from checks each flag in a fixed sequence and adds the
 * matching tags to a LinkedHashSet. A tag keeps the position of its first addition, and later
 * repeats are dropped. toSimpleString walks that set in order.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.datamodels.useragent.FeatureTag;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

/**
 * The SIP feature tags that a user agent registers for a set of capabilities, in the order of the
 * capability flags.
 */
public class UserAgentCapability {

    /**
     * LinkedHashSet keeps insertion order and ignores repeats, which the shared tags below rely
     * on; a plain HashSet would give no defined order.
     */
    private final Set<FeatureTag> mFeatureTags = new LinkedHashSet<>();

    /**
     * Static factory. ucInfo must not be null, because its methods are called directly. Each check
     * is independent, so any mix of flags works, from none (an empty set) to all.
     */
    public static UserAgentCapability from(UserCapInfo ucInfo) {
        UserAgentCapability uac = new UserAgentCapability();

        if (ucInfo.isIpVoiceSupported()) {
            uac.add(FeatureTag.MULTIMEDIA_TELEPHONY);
        }
        if (ucInfo.isIpVideoSupported()) {
            // IP video implies the MMTEL tag too; if voice already added it, the set keeps the
            // single earlier entry. Example: voice and video both on give MULTIMEDIA_TELEPHONY,
            // SIP_VIDEO.
            uac.add(FeatureTag.MULTIMEDIA_TELEPHONY);
            uac.add(FeatureTag.SIP_VIDEO);
        }
        if (ucInfo.isRcsIpVoiceCallSupported()) {
            uac.add(FeatureTag.RCS_IP_CALL);
        }
        if (ucInfo.isRcsIpVideoCallSupported()) {
            uac.add(FeatureTag.RCS_IP_CALL);
            // SIP_VIDEO may already sit earlier from IP video, and then it stays there. With IP
            // video and RCS video on, the order is MULTIMEDIA_TELEPHONY, SIP_VIDEO, RCS_IP_CALL.
            uac.add(FeatureTag.SIP_VIDEO);
        }
        if (ucInfo.isSmSupported()) {
            // Standalone messaging maps to two tags, pager mode and large mode, added in that
            // order.
            uac.add(FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE);
            uac.add(FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE);
        }
        if (ucInfo.isImSupported()) {
            uac.add(FeatureTag.OMA_CPM_CHAT);
        }
        if (ucInfo.isFullSnFGroupChatSupported()) {
            uac.add(FeatureTag.FULL_STORE_AND_FORWARD_GROUP_CHAT);
        }
        if (ucInfo.isFtSupported()) {
            uac.add(FeatureTag.OMA_SIMPLE_FILETRANSFER);
        }
        if (ucInfo.isFtThumbSupported()) {
            uac.add(FeatureTag.FILETRANSFER_THUMBNAIL);
        }
        if (ucInfo.isFtSnFSupported()) {
            uac.add(FeatureTag.FILETRANSFER_STORE_AND_FORWARD);
        }
        if (ucInfo.isFtHttpSupported()) {
            uac.add(FeatureTag.FILETRANSFER_VIA_HTTP);
        }
        if (ucInfo.isFtSmsSupported()) {
            uac.add(FeatureTag.FILETRANSFER_VIA_SMS);
        }
        if (ucInfo.isIsSupported()) {
            uac.add(FeatureTag.IMAGE_SHARE);
        }
        if (ucInfo.isVsSupported()) {
            uac.add(FeatureTag.VIDEO_SHARE);
        }
        if (ucInfo.isGeoPullSupported()) {
            uac.add(FeatureTag.GEOLOCATION_PULL);
        }
        if (ucInfo.isGeoPullFtSupported()) {
            uac.add(FeatureTag.GEOLOCATION_PULL_USING_FILETRANSFER);
        }
        if (ucInfo.isGeoPushSupported()) {
            uac.add(FeatureTag.GEOLOCATION_PUSH);
        }
        if (ucInfo.isGeoPushViaSmsSupported()) {
            uac.add(FeatureTag.GEOLOCATION_PUSH_VIA_SMS);
        }
        if (ucInfo.isChatbotSupported()) {
            uac.add(FeatureTag.CHATBOT_COMMUNICATION_USING_SESSION);
        }
        if (ucInfo.isChatbotSASupported()) {
            uac.add(FeatureTag.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING);
        }
        if (ucInfo.isCallComposerViaMSRPSupported()) {
            uac.add(FeatureTag.CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION);
        }
        if (ucInfo.isCallComposerViaMmTELSupported()) {
            uac.add(FeatureTag.CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION);
        }
        if (ucInfo.isPostCallSupported()) {
            uac.add(FeatureTag.POST_CALL);
        }
        if (ucInfo.isSharedMapSupported()) {
            uac.add(FeatureTag.SHARED_MAP);
        }
        if (ucInfo.isSharedSketchSupported()) {
            uac.add(FeatureTag.SHARED_SKETCH);
        }
        // When no flags are set, the set stays empty.
        return uac;
    }

    private void add(FeatureTag featureTag) {
        mFeatureTags.add(featureTag);
    }

    /**
     * Gives each tag's simple value, or the bare parameter where the tag has none, joined by
     * ", "; "" when no tag was added.
     */
    public String toSimpleString() {
        StringJoiner sj = new StringJoiner(", ");
        for (FeatureTag tag : mFeatureTags) {
            // Prefers the simple value and falls back to the tag value only when the simple value
            // is an empty string. Two tags with simple values "a" and "b" give "a, b", with no
            // trailing separator.
            sj.add(tag.getSimpleValue().isEmpty() ? tag.getTagValue() : tag.getSimpleValue());
        }
        return sj.toString();
    }

}
