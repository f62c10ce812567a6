/*
 * Builds and caches, for one slot, the RCS services and feature tags the current profile
 * authorizes, reading the chat, content sharing, chatbot and enriched calling rules. The cache
 * fills lazily: getAuthServices and getAuthFeatures rebuild only while isInitiated is false, and
 * getAuthBitmask forces a rebuild on every call before folding the feature tags into a numeric
 * mask. Each rebuild replaces both collections with new objects, and the getters return those live
 * collections. Every public method is synchronized on the instance, so a rebuild and a read never
 * overlap.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FtFallbackType;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.compatibility.csh.ICshRule;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class SipDelegateProvisioningFeatures {

    /**
     * True means the cached collections are current. It becomes true only at the end of a rebuild
     * that completes, and it is cleared by updateAuthValues(false).
     */
    private boolean isInitiated = false;
    private final Context mContext;
    private final int mSlotId;

    /**
     * These URNs are the keys of mAuthServices; SESSION and GROUP both map to the same chat
     * feature tag.
     */
    private static final String PAGER = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.msg";
    private static final String LARGE = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.largemsg";
    private static final String DEFERRED = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.deferred";
    private static final String SESSION = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.session";
    private static final String FT = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.filetransfer";
    private static final String GROUP = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.session.group";
    private static final String SYSTEM = "urn:urn-7:3gpp-service.ims.icsi.oma.cpm.systemmsg";

    /**
     * Eight consecutive bits, 39 through 46, are OR'ed into the auth bitmask when the chatbot
     * version tag is authorized.
     */
    private static final long BOT_VERSION_AUTH = 0x7F8000000000L;

    /**
     * Maps a service URN to its complete feature tag; null until the first rebuild runs.
     */
    private Map<String, String> mAuthServices;
    private Set<String> mAuthFeatures;

    public SipDelegateProvisioningFeatures(Context context, final int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * The flag is written as is: true marks the cache current so nothing is rebuilt, and false
     * forces the rebuild that follows.
     */
    public synchronized void updateAuthValues(final boolean flush) {
        isInitiated = flush;
        updateAuthValues();
    }

    private synchronized void updateAuthValues() {

        // Returning here keeps earlier results until a caller clears the flag.
        if(isInitiated)
            return;

        // New collections are made on each rebuild, so references returned earlier keep their old
        // contents.
        mAuthServices = new HashMap<>();
        mAuthFeatures = new HashSet<>();

        try {

            IRcsProfile profile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();

            IChatRule chatRule = profile.getChatServiceRule();

            ICshRule cshRule = profile.getContentSharingServiceRule();

            IChatbotRule chatbotRule = profile.getChatbotServiceRule();

            IEnrichCallRule enrichCallRule = profile.getEnrichCallServiceRule();

            // Standalone messaging adds three services but four features, because the large pager
            // mode tag appears only in the feature set.
            if(chatRule.isStandAloneMsgAuthorized()) {

                mAuthServices.put(PAGER, com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE.getCompleteTag());
                mAuthServices.put(LARGE, com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE.getCompleteTag());
                mAuthServices.put(DEFERRED, com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_DEFERRED_MESSAGE.getCompleteTag());

                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_PAGER_MODE_CPM_MESSAGE.getCompleteTag());
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_PAGER_MODE_CPM_MESSAGE.getCompleteTag());
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_LARGE_MODE_CPM_MESSAGE.getCompleteTag());
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_DEFERRED_MESSAGE.getCompleteTag());
            }
            if(chatRule.isChatAuthorized()) {
                mAuthServices.put(SESSION, com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_CHAT.getCompleteTag());
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_CHAT.getCompleteTag());
            }
            // Group chat adds only a service entry; no group feature tag is added here.
            if(chatRule.isGroupChatAuthorized())
                mAuthServices.put(GROUP, com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_CHAT.getCompleteTag());

            if(chatRule.isSupportGroupChatFullSF())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FULL_STORE_AND_FORWARD_GROUP_CHAT.getCompleteTag());

            if(chatRule.isFileTransferAuthorized()) {
                mAuthServices.put(FT, com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_FILETRANSFER.getCompleteTag());
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.OMA_CPM_FILETRANSFER.getCompleteTag());
            }

            if(chatbotRule.isChatbotSupported())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_COMMUNICATION_USING_SESSION.getCompleteTag());

            if(chatbotRule.isChatbotSASupported())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_COMMUNICATION_USING_STANDALONE_MESSAGING.getCompleteTag());

            // The version tag goes in once if either chatbot mode is supported; for example,
            // session only, standalone only, or both all add it exactly one time.
            if(chatbotRule.isChatbotSASupported() || chatbotRule.isChatbotSupported())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_VERSION_SUPPORT.getCompleteTag());

            if(chatRule.isSupportFtThumb())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_THUMBNAIL.getCompleteTag());

            if(chatRule.isSupportFtStoreAndForward())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_STORE_AND_FORWARD.getCompleteTag());

            if(chatRule.isSupportFtHttp())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_VIA_HTTP.getCompleteTag());

            if(cshRule.isImageShareAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.IMAGE_SHARE.getCompleteTag());

            if(cshRule.isVideoShareAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.VIDEO_SHARE.getCompleteTag());

            if(cshRule.isIPVoiceCallAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.RCS_IP_CALL.getCompleteTag());

            if(cshRule.isIPVideoCallAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.RCS_IP_VIDEO_CALL_ONLY.getCompleteTag());

            if(chatRule.isGeolocPullAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PULL.getCompleteTag());

            if(chatRule.isGeolocPushAuthorized()) {
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PUSH.getCompleteTag());
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.GEOLOCATION_PUSH_VIA_SMS.getCompleteTag());
            }

            // 1: multimedia telephony session, 2: enriched calling session, 3: both
            switch(enrichCallRule.getCallComposerAuth()) {
                // Any other value, 0 included, matches no case and adds no call composer tag.
                case 1:
                    mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION.getCompleteTag());
                    break;
                case 2:
                    mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION.getCompleteTag());
                    break;
                case 3:
                    mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CALL_COMPOSER_VIA_MULTIMEDIA_TELEPHONY_SESSION.getCompleteTag());
                    mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CALL_COMPOSER_VIA_ENRICHED_CALLING_SESSION.getCompleteTag());
                    break;
            }

            if(enrichCallRule.isPostCallAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.POST_CALL.getCompleteTag());

            if(enrichCallRule.isSharedMapAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.SHARED_MAP.getCompleteTag());

            if(enrichCallRule.isSharedSketchAuthorized())
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.SHARED_SKETCH.getCompleteTag());

            // Of the HTTP fallback types, only SMS_WITH_LINK adds the SMS file transfer tag.
            if(FtFallbackType.getEnumByInt(chatRule.getFtHTTPFallbackType()) == FtFallbackType.SMS_WITH_LINK) {
                mAuthFeatures.add(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.FILETRANSFER_VIA_SMS.getCompleteTag());
            }

            // The flag is set last, so an exception thrown above leaves it false and the next
            // getter retries the whole build.
            isInitiated = true;
        } catch (RcsProfileIllegalStateException e) {
            // The exception is only printed, and the collections stay as created in this pass:
            // empty, or holding whatever was added before the throw.
            e.printStackTrace();
        }
    }

    /**
     * The caller receives the live map, not a copy.
     */
    public synchronized Map<String, String> getAuthServices() {

        updateAuthValues();

        return mAuthServices;
    }

    public synchronized Set<String> getAuthFeatures() {

        updateAuthValues();

        return mAuthFeatures;
    }

    public synchronized long getAuthBitmask() {

        // Passing false clears the flag, so the profile is re-read on every call, even when the
        // cache is current.
        updateAuthValues(false);

        long result = 0L;

        // For example, with chatbot session support the version tag is present, so bits 39 to 46
        // are set before the other features' bits are OR'ed in.
        if(mAuthFeatures.contains(com.bravelin.rcsservice.datamodels.useragent.FeatureTag.CHATBOT_VERSION_SUPPORT.getCompleteTag()))
            result |= BOT_VERSION_AUTH;

        // The set is copied into a list in HashSet iteration order.
        result |= FeatureTagBitmask.calculateBitmask(new LinkedList<>(mAuthFeatures));

        return result;
    }
}
