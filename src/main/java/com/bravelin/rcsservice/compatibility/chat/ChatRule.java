/*
 * Answers chat, group chat, geolocation and file transfer queries for one SIM slot by forwarding
 * each to one of three helpers: auth, chat or file transfer. Both constructors build the helpers
 * right after the base constructor, so a query works only once construction has finished. A few
 * answers are fixed here and not read from the helpers: no FT thumbnail support, a null preferred
 * APN for FT, and a constant audio message duration. Subclasses override single queries to read
 * operator-profile configuration or test settings, and otherwise fall back to these delegations.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.configuration.ConfPath;

/**
 * Compatibility rule of Chat. Each query is delegated to the auth, chat or file transfer helper.
 */
public class ChatRule extends ServiceRuleBase implements IChatRule {

    /**
     * 600000 ms is 10 minutes; getMaxAudioMessageDuration returns it on every call, whatever the
     * configuration holds.
     */
    private static final long DEFAULT_MAX_AUDIO_MESSAGE_DURATION_MS = 600000L;
    /**
     * Answers the authorization queries (chat, group chat, standalone messaging, file transfer,
     * geolocation push and pull, video). It is set only in initializeHelpers.
     */
    ChatRuleAuthHelper mChatRuleAuthHelper;
    /**
     * Answers the file transfer queries: HTTP fallback, SMS consent, server URI and credentials,
     * size limits and auto-accept.
     */
    ChatRuleFtHelper mChatRuleFtHelper;
    /**
     * Answers the chat session queries (UX, sizes, timers, participant limits). It also receives
     * setAutoAccept.
     */
    ChatRuleChatHelper mChatRuleChatHelper;


    /**
     * Builds the rule with the base class's default configuration root.
     */
    public ChatRule(Context context, int slotId) {
        super(context, slotId);
        initializeHelpers(context, slotId);
    }

    /**
     * Passes an explicit configuration root to the base class; ChatRule60TmoUsAosp uses this path
     * with CAPABILITY_DISCOVERY.
     */
    public ChatRule(Context context, int slotId, ConfPath.Root root) {
        super(context, slotId, root);
        initializeHelpers(context, slotId);
    }

    /**
     * Each helper gets the same context and slot plus this rule, so every helper works for the
     * same slot as the rule that owns it.
     */
    void initializeHelpers(Context context, int slotId) {
        mChatRuleAuthHelper = new ChatRuleAuthHelper(context, slotId, this);
        mChatRuleFtHelper = new ChatRuleFtHelper(context, slotId, this);
        mChatRuleChatHelper = new ChatRuleChatHelper(context, slotId, this);
    }

    /**
     * ChatRule51 overrides this to feed an operator-profile default through ChatRuleHelperUp10.
     */
    @Override
    public int getMessagingUX() {
        return mChatRuleChatHelper.getMessagingUX();
    }

    /**
     * All authorization checks here go straight to the auth helper; ChatRule60 builds its own
     * gating on top of these results.
     */
    @Override
    public boolean isChatAuthorized() {
        return mChatRuleAuthHelper.isChatAuthorized();
    }

    @Override
    public boolean isGroupChatAuthorized() {
        return mChatRuleAuthHelper.isGroupChatAuthorized();
    }

    @Override
    public boolean isSupportGroupChatFullSF() {
        return mChatRuleChatHelper.isSupportGroupChatFullSF();
    }

    @Override
    public boolean isStandAloneMsgAuthorized() {
        return mChatRuleAuthHelper.isStandAloneMsgAuthorized();
    }

    @Override
    public boolean isFileTransferAuthorized() {
        return mChatRuleAuthHelper.isFileTransferAuthorized();
    }

    /**
     * This and the next three FT fallback queries (HTTP fallback type, SMS consent, SMS
     * preference) are answered only by the FT helper.
     */
    @Override
    public int getFtHTTPFallbackType() {
        return mChatRuleFtHelper.getFtHTTPFallbackType();
    }

    @Override
    public boolean getftHTTPFallbackAsSMSHasUserConsent() {
        return mChatRuleFtHelper.getftHTTPFallbackAsSMSHasUserConsent();
    }

    @Override
    public int getftSMSFallbackUserPreference() {
        return mChatRuleFtHelper.getftSMSFallbackUserPreference();
    }

    @Override
    public boolean hasUserConsentForFTFallbackAsSMS() {
        return mChatRuleFtHelper.hasUserConsentForFTFallbackAsSMS();
    }

    @Override
    public boolean isSupportFtStoreAndForward() {
        return mChatRuleFtHelper.isSupportFtStoreAndForward();
    }

    /**
     * Several subclasses override this together with getFtHttpCSURI, and in those subclasses HTTP
     * support depends on the URI returned.
     */
    @Override
    public boolean isSupportFtHttp() {
        return mChatRuleFtHelper.isSupportFtHttp();
    }

    @Override
    public String getFtDefaultMech() {
        return mChatRuleFtHelper.getFtDefaultMech();
    }

    /**
     * ChatRule90Up23Att reaches these FT helper credentials through super only when the fake
     * FT-over-HTTP capability is enabled.
     */
    @Override
    public String getFtHttpCSUser() {
        return mChatRuleFtHelper.getFtHttpCSUser();
    }

    @Override
    public String getFtHttpCSPwd() {
        return mChatRuleFtHelper.getFtHttpCSPwd();
    }

    @Override
    public String getFtHttpCSURI() {
        return mChatRuleFtHelper.getFtHttpCSURI();
    }


    /**
     * Size and count limits come from the chat helper, while FT size limits further down come from
     * the FT helper.
     */
    @Override
    public int getMaxSize1to1() {
        return mChatRuleChatHelper.getMaxSize1to1();
    }

    @Override
    public int getMaxSize1toM() {
        return mChatRuleChatHelper.getMaxSize1toM();
    }

    @Override
    public int getMaxImdnAggregation() {
        return mChatRuleChatHelper.getMaxImdnAggregation();
    }

    @Override
    public long getFtWarnSize() {
        return mChatRuleFtHelper.getFtWarnSize();
    }

    @Override
    public long getMsrpMaxSizeFileTr() {
        return mChatRuleFtHelper.getMsrpMaxSizeFileTr();
    }

    @Override
    public long getMaxSizeFileTr() {
        return mChatRuleFtHelper.getMaxSizeFileTr();
    }

    @Override
    public long getMaxSizeFileTrIncoming() {
        return mChatRuleFtHelper.getMaxSizeFileTrIncoming();
    }

    @Override
    public boolean isFtAutoAccept() {
        return mChatRuleFtHelper.isFtAutoAccept();
    }
    
    /**
     * The only setter in this rule. It goes to the chat helper, while isFtAutoAccept reads from
     * the FT helper.
     */
    @Override
    public void setAutoAccept(boolean autoAccept) {
        mChatRuleChatHelper.setAutoAccept(autoAccept);
    }

    @Override
    public int getGroupChatMaxParticipants() {
        return mChatRuleChatHelper.getGroupChatMaxParticipants();
    }

    @Override
    public boolean isGeolocPullAuthorized() {
        return mChatRuleAuthHelper.isGeolocPullAuthorized();
    }

    @Override
    public boolean isGeolocPushAuthorized() {
        return mChatRuleAuthHelper.isGeolocPushAuthorized();
    }

    @Override
    public int getLocationTextMaxLength() {
        return mChatRuleChatHelper.getLocationTextMaxLength();
    }

    @Override
    public boolean isFirstMessageInvite() {
        return mChatRuleChatHelper.isFirstMessageInvite();
    }


    @Override
    public int getMaxConcurrentSessions() {
        return mChatRuleChatHelper.getMaxConcurrentSessions();
    }

    @Override
    public int getMaxConcurrentLmmSessions() {
        return mChatRuleChatHelper.getMaxConcurrentLmmSessions();
    }

    @Override
    public long getMaxSize() {
        return mChatRuleChatHelper.getMaxSize();
    }

    @Override
    public int getChatRevokeTime() {
        return mChatRuleChatHelper.getChatRevokeTime();
    }

    @Override
    public long getIsComposingRefresh() {
        return mChatRuleChatHelper.getIsComposingRefresh();
    }

    @Override
    public long getIsComposingIdleTimeout() {
        return mChatRuleChatHelper.getIsComposingIdleTimeout();
    }

    @Override
    public int getSessionIdleTimer() {
        return mChatRuleChatHelper.getSessionIdleTimer();
    }

    @Override
    public int getChatMax1toManyRecipients() {
        return mChatRuleChatHelper.getChatMax1toManyRecipients();
    }

    @Override
    public long getOnComposingExceptionTimeout() {
        return mChatRuleChatHelper.getOnComposingExceptionTimeout();
    }

    @Override
    public int getExtGroupChatClosedMaxParticipants() {
        return mChatRuleChatHelper.getExtGroupChatClosedMaxParticipants();
    }

    /**
     * The Ext MSRP FT limits are separate values from getMsrpMaxSizeFileTr and
     * getMaxSizeFileTrIncoming, and all come from the FT helper.
     */
    @Override
    public long getExtMSRPMaxSizeFileTr() {
        return mChatRuleFtHelper.getExtMSRPMaxSizeFileTr();
    }

    @Override
    public long getExtMSRMaxSizeFileTrIncoming() {
        return mChatRuleFtHelper.getExtMSRMaxSizeFileTrIncoming();
    }

    @Override
    public long getExtMSRPFtWarnSize() {
        return mChatRuleFtHelper.getExtMSRPFtWarnSize();
    }

    @Override
    public int getStandaloneChatMaxSize() {
        return mChatRuleChatHelper.getStandaloneChatMaxSize();
    }

    /**
     * Fixed to false here; ChatRule51 and ChatRule60 compute it from configuration instead.
     */
    @Override
    public boolean isSupportFtThumb() {
        return false;
    }

    @Override
    public boolean isVideoIR94Authorized() {
        return mChatRuleAuthHelper.isVideoIR94Authorized();
    }

    /**
     * Logs on every call and returns the constant, so callers always get 600000.
     */
    @Override
    public long getMaxAudioMessageDuration() {
        SLogger.dbg("[COMP]", mSlotId,
                "getMaxAudioMessageDuration, not implemented, returns default 600000");
        return DEFAULT_MAX_AUDIO_MESSAGE_DURATION_MS;
    }

    /**
     * Null means no APN preference for FT; ChatRule51Vzw returns a fixed name instead.
     */
    @Override
    public String getPreferredApnNameForFt() {
        return null;
    }
}
