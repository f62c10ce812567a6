/*
 * Exposes the chat, group chat and file transfer settings that an implementation supplies for a
 * slot, on top of the configuration access from IServiceRuleBase. Every method here is a read-only
 * getter except setAutoAccept.
 */
package com.bravelin.rcsservice.interfaces.compatibility.chat;

import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;

/**
 * maxMsrpSessionNumber is implicitly public static final, so it is fixed at 10 for every
 * implementation and, as a compile-time constant, copied into callers; changing it means
 * recompiling them, unlike the values the getters below return.
 */
public interface IChatRule extends IServiceRuleBase { int maxMsrpSessionNumber = 10;

    long getIsComposingIdleTimeout();

    long getIsComposingRefresh();

    long getOnComposingExceptionTimeout();

    int getGroupChatMaxParticipants();

    int getExtGroupChatClosedMaxParticipants();

    int getChatRevokeTime();

    int getMaxImdnAggregation();

    boolean isGroupChatAuthorized();

    boolean isSupportGroupChatFullSF();

    boolean isStandAloneMsgAuthorized();

    boolean isGeolocPushAuthorized();

    boolean isGeolocPullAuthorized();

    long getMaxSize();

    int getChatMax1toManyRecipients();

    long getFtWarnSize();

    long getMaxSizeFileTr();

    long getExtMSRPMaxSizeFileTr();

    long getExtMSRPFtWarnSize();

    long getMsrpMaxSizeFileTr();

    boolean isFtAutoAccept();

    /**
     * The one mutator here; it pairs with isFtAutoAccept, and whether the new value persists is
     * left to the implementation.
     */
    void setAutoAccept(boolean autoAccept);

    boolean isFileTransferAuthorized();

    int getMessagingUX();

    long getMaxSizeFileTrIncoming();

    long getExtMSRMaxSizeFileTrIncoming();

    long getMaxAudioMessageDuration();

    int getStandaloneChatMaxSize();

    boolean isSupportFtHttp();

    String getFtHttpCSURI();

    String getFtHttpCSUser();

    String getFtHttpCSPwd();

    boolean isFirstMessageInvite();

    boolean isVideoIR94Authorized();

    boolean isSupportFtThumb();

    boolean isSupportFtStoreAndForward();

    int getFtHTTPFallbackType();

    int getftSMSFallbackUserPreference();

    boolean getftHTTPFallbackAsSMSHasUserConsent();

    int getSessionIdleTimer();

    boolean isChatAuthorized();

    int getLocationTextMaxLength();

    String getFtDefaultMech();

    String getPreferredApnNameForFt();

    int getMaxSize1to1();

    int getMaxSize1toM();

    int getMaxConcurrentSessions();

    int getMaxConcurrentLmmSessions();

    boolean hasUserConsentForFTFallbackAsSMS();
}
