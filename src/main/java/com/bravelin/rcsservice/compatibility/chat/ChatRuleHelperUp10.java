/*
 * Maps chat, file-transfer, presence and service-authorization settings of an IChatRule onto
 * configuration paths and reads or writes them through the rule's configuration interface. Most
 * methods ask ConfPathHelper to build a path from the rule plus fixed segments (a section such as
 * "IM", "SERVICES" or "CPM", sometimes an "Ext" level, then a key). They then call the typed
 * integer, long, boolean or string getter, passing the caller's value as the second argument. The
 * class holds no state, so calls can come in any order. One method writes instead of reading, and
 * one builds its path without the rule.
 */
package com.bravelin.rcsservice.compatibility.chat;

import com.bravelin.rcsservice.compatibility.ConfPathHelper;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;

/**
 * Compatibility access for ChatRule.
 *
 * Method parameter if any will be used as default value if cannot find the corresponding path/parameter in
 * configuration interface.
 *
 */
class ChatRuleHelperUp10 {

    /**
     * Private constructor keeps the class from being instantiated; callers use the static
     * accessors directly.
     */
    private ChatRuleHelperUp10() { }

    /**
     * Reads the revoke timer from the rule's "IM" section; ChatRuleHelperUp23 reads a timer of the
     * same name under "MESSAGING"/"Chat" with no fallback argument.
     */
    static int getChatRevokeTime(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ChatRevokeTimer"),
            val);
    }

    /**
     * Builds its "UX" path through ConfPathHelper with the rule, unlike getFtHttpFallbackDefault,
     * which also reads from "UX".
     */
    static int getMessagingUX(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "UX", "messagingUX"),
            val);
    }

    static int getMaxSize1to1(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "MaxSize1To1"),
            val);
    }

    static int getMaxSize1toM(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "MaxSize1ToM"),
            val);
    }

    /**
     * Keys under "Ext" sit one level deeper, here rule, "IM", "Ext", "MaxIMDNAggregation", so they
     * are separate settings from any plain "IM" key.
     */
    static int getMaxImdnAggregation(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "Ext", "MaxIMDNAggregation"),
            val);
    }

    /**
     * The only writer in the class: it stores val at the same "IM"/"ftAutAccept" path that
     * isFtAutoAccept reads.
     */
    static void setAutoAccept(IChatRule rule, boolean val) {
        rule.getConfInterface().setValue(
            ConfPathHelper.buildPath(rule, "IM", "ftAutAccept"),
            val);
    }

    static int getGroupChatMaxParticipants(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "max_adhoc_group_size"),
            val);
    }

    static int getPresenceLocationTextMaxLength(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "PRESENCE", "Location", "TextMaxLength"),
            val);
    }

    /**
     * Despite the "is" prefix, this returns the integer setting unchanged, so callers interpret
     * its values themselves rather than receiving a boolean.
     */
    static int isFirstMessageInvite(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "firstMessageInvite"),
            val);
    }

    static int getMaxConcurrentSessions(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "MaxConcurrentSession"),
            val);
    }

    /**
     * Size and timing values read through getLongObjectValue take a long fallback, so a default
     * above Integer.MAX_VALUE can be passed as is.
     */
    static long getMaxSize(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "MaxSize"),
            val);
    }

    static long getIsComposingRefresh(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "isComposingRefresh"),
            val);
    }

    static long getIsComposingIdleTimeout(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "isComposingIdleTimeout"),
            val);
    }

    /**
     * Takes no fallback and returns the boxed Integer unchanged from the "clientControl" section,
     * so callers must handle an absent value themselves. Compare isGroupChatAuthorized, which
     * treats null from its one-argument form as missing.
     */
    static Integer getChatMax1toManyRecipients(IChatRule rule) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "clientControl", "max1ToManyRecipients"));
    }

    static long getOnComposingExceptionTimeout(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "onComposingExceptionTimeout"),
            val);
    }

    static int getExtGroupChatClosedMaxParticipants(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "Ext", "max_adhoc_closed_group_size"),
            val);
    }

    /**
     * The path runs three levels under "CPM" ("StandaloneMsg", then "MaxSizeStandalone") rather
     * than under "IM".
     */
    static int getStandaloneChatMaxSize(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "CPM", "StandaloneMsg", "MaxSizeStandalone"),
            val);
    }

    static int getSessionIdleTimer(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "TimerIdle"),
            val);
    }

    static boolean isSupportGroupChatFullSF(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "GroupChatFullStandFwd"),
            val);
    }

    static boolean isSupportFtThumb(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ftThumb"),
            val);
    }

    /**
     * Reads from the "FileTransfer" section, not "IM", even though the neighbouring file-transfer
     * keys live under "IM".
     */
    static int getFtHTTPFallbackType(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "FileTransfer", "ftHTTPFallback"),
            val);
    }

    /**
     * Builds the path directly from "UX" and "ftFBDefault" with ConfPath.Builder instead of
     * ConfPathHelper, so the rule supplies only its configuration interface and no part of the
     * path.
     */
    static int getFtHttpFallbackDefault(IChatRule rule, int val) {
        ConfPath path = new ConfPath.Builder()
            .append("UX")
            .append("ftFBDefault")
            .build();
        return rule.getConfInterface().getIntegerObjectValue(path, val);
    }

    static boolean isSupportFtStoreAndForward(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ftStAndFwEnabled"),
            val);
    }

    static String getFtDefaultMech(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "IM", "ftDefaultMech"),
            val);
    }

    /**
     * In this class the HTTP content-server user, password and URI live under "IM";
     * ChatRuleHelperUp23 reads the same-named keys under "MESSAGING"/"FileTransfer".
     */
    static String getFtHttpCSUser(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "IM", "ftHTTPCSUser"),
            val);
    }

    static String getFtHttpCSPwd(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "IM", "ftHTTPCSPwd"),
            val);
    }

    static String getFtHttpCSURI(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "IM", "ftHTTPCSURI"),
            val);
    }

    static long getFtWarnSize(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ftWarnSize"),
            val);
    }

    /**
     * The warn size and its "Ext" MSRP counterpart are distinct keys; neither getter falls back to
     * the other, only to its own val.
     */
    static long getExtMSRPFtWarnSize(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "Ext", "ftMSRPftWarnSize"),
            val);
    }

    static long getMsrpMaxSizeFileTr(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ftMSRPMaxSizeFileTr"),
            val);
    }

    static long getExtMSRPMaxSizeFileTr(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "Ext", "ftMSRPMaxSizeFileTr"),
            val);
    }

    static long getMaxSizeFileTr(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "MaxSizeFileTr"),
            val);
    }

    static long getMaxSizeFileTrIncoming(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "MaxSizeFileTrIncoming"),
            val);
    }

    /**
     * Reads "ftMSRPMaxSizeFileTrIncoming" under "Ext", the incoming counterpart of the key read by
     * getExtMSRPMaxSizeFileTr.
     */
    static long getExtMSRMaxSizeFileTrIncoming(IChatRule rule, long val) {
        return rule.getConfInterface().getLongObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "Ext", "ftMSRPMaxSizeFileTrIncoming"),
            val);
    }

    /**
     * Reads the key that setAutoAccept writes.
     */
    static boolean isFtAutoAccept(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ftAutAccept"),
            val);
    }

    static boolean isFtProvide(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "ProvideFT"),
            val);
    }

    static int getImTech(IChatRule rule, int val) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "IM", "imMsgTech"),
            val);
    }

    /**
     * The "SERVICES" authorization flags start here; each takes the caller's boolean as its second
     * argument.
     */
    static boolean isChatAuthorized(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "ChatAuth"),
            val);
    }

    /**
     * Example: if the one-argument overload yields null, val is returned; if it yields TRUE, true
     * is returned whatever val is. Unboxing happens only in the non-null branch, so a missing
     * value does not throw.
     */
    static boolean isGroupChatAuthorized(IChatRule rule, boolean val) {
        Boolean isAuthorized = isGroupChatAuthorized(rule);

        return (isAuthorized == null) ? val : isAuthorized;
    }

    /**
     * Returns the raw Boolean with no fallback; a null result is what the two-argument overload
     * treats as "not configured".
     */
    static Boolean isGroupChatAuthorized(IChatRule rule) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "GroupChatAuth"));
    }

    static boolean isStandAloneMsgAuthorized(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "standaloneMsgAuth"),
            val);
    }

    static boolean isFileTransferAuthorized(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "ftAuth"),
            val);
    }

    static boolean isGeolocPullAuthorized(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "geolocPullAuth"),
            val);
    }

    static boolean isGeolocPushAuthorized(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "geolocPushAuth"),
            val);
    }

    /**
     * Reads the "IR94VideoAuth" flag, the last of the "SERVICES" authorization keys.
     */
    static boolean isVideoIR94Authorized(IChatRule rule, boolean val) {
        return rule.getConfInterface().getBooleanObjectValue(
            ConfPathHelper.buildPath(rule, "SERVICES", "IR94VideoAuth"),
            val);
    }

}
