/*
 * Reads a handful of chat settings from a "MESSAGING" section instead of the "IM" or
 * "clientControl" paths used by ChatRuleHelperUp10, through the same ConfPathHelper and
 * configuration-interface calls.
 */
package com.bravelin.rcsservice.compatibility.chat;

import com.bravelin.rcsservice.compatibility.ConfPathHelper;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;

/**
 * Compatibility access for ChatRule.
 *
 * Only extra method/parameter will be listed in this class;
 * Please refer ChatRuleHelperUp10 for common parameters.
 */
class ChatRuleHelperUp23 {

    /**
     * The three content-server getters keep a caller-supplied string fallback, with keys under
     * "MESSAGING"/"FileTransfer".
     */
    static String getFtHttpCSUser(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "MESSAGING", "FileTransfer", "ftHTTPCSUser"),
            val);
    }

    static String getFtHttpCSPwd(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "MESSAGING", "FileTransfer", "ftHTTPCSPwd"),
            val);
    }

    static String getFtHttpCSURI(IChatRule rule, String val) {
        return rule.getConfInterface().getStringValue(
            ConfPathHelper.buildPath(rule, "MESSAGING", "FileTransfer", "ftHTTPCSURI"),
            val);
    }

    /**
     * These Integer getters take no fallback and return the interface's boxed result unchanged, so
     * callers handle absence themselves.
     */
    static Integer getChatRevokeTime(IChatRule rule) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "MESSAGING", "Chat", "ChatRevokeTimer"));
    }

    static Integer getChatMax1toManyRecipients(IChatRule rule) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "MESSAGING", "max1ToManyRecipients"));
    }

    static Integer getSessionIdleTimer(IChatRule rule) {
        return rule.getConfInterface().getIntegerObjectValue(
            ConfPathHelper.buildPath(rule, "MESSAGING", "Chat", "TimerIdle"));
    }
}
