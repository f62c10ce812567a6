/*
 * Works out chat limits, timers and flags for one slot from operator configuration and
 * version-specific rule helpers. Most getters follow the same order. They start from a hard-coded
 * default, then read a key under DEVICE_OPERATOR_PROFILE from the parent's mConfig with that
 * default as the fallback. On any exception they log and keep the default. They then hand the
 * value to ChatRuleHelperUp10, whose return is the result. The revoke time, idle timer and
 * one-to-many recipient getters first ask ChatRuleHelperUp23 and return its value when it is not
 * null. A few getters skip configuration or the helper entirely.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMode;
import com.bravelin.rcsservice.log.SLogger;

class ChatRuleChatHelper {
    private static final String TAG = "[COMP]";
    Context       mContext;
    int           mSlotId;
    /**
     * The owning rule object. It supplies the configuration and is passed into every helper call,
     * so this helper reads whatever configuration the parent currently holds.
     */
    ChatRule mParent;

    public ChatRuleChatHelper(Context context, int slotId, ChatRule parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * Get messaging UX via ChatRuleHelperUp10.java
     *
     * @return The messaging UX.
     * @ingroup cmcap_chat_rule
     */
    public int getMessagingUX() {
        // Stays 0 if building the path or reading the key throws.
        int messageUX = 0;
        try {
            ConfPath messageUXPath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("messagingUX")
                            .build();

            messageUX =
                    mParent.mConfig.getIntegerObjectValue(
                            messageUXPath, messageUX);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for messagingUX");
        }
        // up1.0
        int ret = ChatRuleHelperUp10.getMessagingUX(mParent, messageUX);
        // The helper's raw number is not returned. A helper result of 0 maps to SEAMLESS, and any
        // other value, for example 1 or 2, maps to INTEGRATED. The caller receives the
        // MessagingMode value.
        if (ret == 0) {
            SLogger.dbg(TAG, mSlotId, "getMessagingUX, return: SEAMLESS");
            return MessagingMode.SEAMLESS.getValue();
        }
        SLogger.dbg(TAG, mSlotId, "getMessagingUX, return: INTEGRATED");
        return MessagingMode.INTEGRATED.getValue();
    }


    /**
     * Get the getMaxSize1to1 via ChatRuleHelperUp10.java
     *
     * @return The getMaxSize1to1.
     * @ingroup cmcap_chat_rule
     */
    public int getMaxSize1to1() {
        // 8192 is the default for one-to-one messages. It is used both as the read fallback and as
        // the value left if the read throws, and the helper's result is final.
        int max1to1 = 8192; // 8K
        try {
            ConfPath max1to1Path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxSize1To1")
                            .build();
            max1to1 =
                    mParent.mConfig.getIntegerObjectValue(max1to1Path,
                            max1to1);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxSize1To1");
        }
        int ret = ChatRuleHelperUp10.getMaxSize1to1(mParent, max1to1);
        SLogger.dbg(TAG, mSlotId, "getMaxSize1to1: " + ret);
        return ret;
    }

    /**
     * Get the getMaxSize1toM via ChatRuleHelperUp10.java
     *
     * @return The getMaxSize1toM.
     * @ingroup cmcap_chat_rule
     */
    public int getMaxSize1toM() {
        // Same flow as getMaxSize1to1, under the MaxSize1ToM key, with the same 8192 default.
        int max1toM = 8192; // 8K
        try {
            ConfPath max1toMPath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxSize1ToM")
                            .build();
            max1toM =
                    mParent.mConfig.getIntegerObjectValue(max1toMPath,
                            max1toM);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxSize1ToM");
        }
        int ret = ChatRuleHelperUp10.getMaxSize1toM(mParent, max1toM);
        SLogger.dbg(TAG, mSlotId, "getMaxSize1toM: " + ret);
        return ret;
    }

    /**
     * Get the maximum IMDN aggregation via ChatRuleHelperUp10.java
     *
     * @return The maximum IMDN aggregation.
     * @ingroup cmcap_chat_rule
     */
    public int getMaxImdnAggregation() {
        // The default here is 0, so a failed read passes 0 to the helper.
        int maxAggr = 0;
        int ret = 0;

        try {
            ConfPath maxImdnAggrPath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxIMDNAggregation")
                            .build();
            maxAggr =
                    mParent.mConfig.getIntegerObjectValue(maxImdnAggrPath,
                            maxAggr);

        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId,"Please check configuration.xml for MaxIMDNAggregation");
        }

        ret = ChatRuleHelperUp10.getMaxImdnAggregation(mParent, maxAggr);
        SLogger.dbg(TAG, mSlotId,"getMaxImdnAggregation : " + ret);
        return ret;
    }

    /**
     * Set auto accept via ChatRuleHelperUp10.java
     *
     * @ingroup cmcap_chat_rule
     */
    public void setAutoAccept(boolean isAuto) {
        SLogger.dbg(TAG, mSlotId, "setAutoAccept, autoAccept: " + isAuto);
        // No configuration is read; the flag goes straight to the helper through the parent.
        ChatRuleHelperUp10.setAutoAccept(mParent, isAuto);
    }


    /**
     * Get the getGroupChatMaxParticipants via ChatRuleHelperUp10.java
     *
     * @return The getGroupChatMaxParticipants.
     * @ingroup cmcap_chat_rule
     */
    public int getGroupChatMaxParticipants() {
        // Get manual config
        if (SettingsUtil.isUsingManualMaxAdhocGroupSize(mContext, mSlotId)) {
            // A manual size from settings short-circuits everything else; neither configuration
            // nor the helper is consulted.
            return SettingsUtil.getMaxAdhocGroupSize(mContext, mSlotId);
        }

        // Get from configuration
        int max_adhoc_group_size = 0;
        try {
            ConfPath maxGroupChatPath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("max_adhoc_group_size")
                            .build();
            // The fallback passed to the read is 100, while the initial 0 survives only when the
            // read throws. A throwing read therefore hands 0 to the helper, not 100.
            max_adhoc_group_size =
                    mParent.mConfig.getIntegerObjectValue(maxGroupChatPath,
                            100);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for max_adhoc_group_size");
        }

        int max_participant_total = ChatRuleHelperUp10.getGroupChatMaxParticipants(mParent, max_adhoc_group_size);
        SLogger.dbg(TAG, mSlotId, "getGroupChatMaxParticipants: " + max_participant_total);
        return max_participant_total;
    }

    /**
     * Get the getLocationTextMaxLength via ChatRuleHelperUp10.java
     *
     * @return The getLocationTextMaxLength.
     * @ingroup cmcap_chat_rule
     */
    public int getLocationTextMaxLength() {
        // 200 is both the fallback and the value kept on failure, and the helper decides the final
        // length.
        int textMaxLength = 200;
        try {
            ConfPath textMaxLengthPath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("TextMaxLength")
                            .build();
            textMaxLength =
                    mParent.mConfig.getIntegerObjectValue(textMaxLengthPath,
                            textMaxLength);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId,"Please check configuration.xml for TextMaxLength");
        }
        int ret = ChatRuleHelperUp10.getPresenceLocationTextMaxLength(mParent, textMaxLength);
        SLogger.dbg(TAG, mSlotId,"getLocationTextMaxLength: " + ret);
        return ret;
    }

    /**
     * To support isFirstMessageInvite
     *
     * @ingroup cmcap_chat_rule
     */
    public boolean isFirstMessageInvite() {
        int isFirstMessageInvite = 0;
        try {
            ConfPath firstMessageInvitePath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("firstMessageInvite")
                            .build();

            isFirstMessageInvite =
                    mParent.mConfig.getIntegerObjectValue(
                            firstMessageInvitePath, isFirstMessageInvite);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for firstMessageInvite");
            // Resets to 0 on failure, matching the initial value, so the helper then sees 0.
            isFirstMessageInvite = 0;
        }

        int ret = ChatRuleHelperUp10.isFirstMessageInvite(mParent, isFirstMessageInvite);
        SLogger.dbg(TAG, mSlotId, "isFirstMessageInvite: " + (ret == 0 ? "MSRP" : "SIP INVITE"));
        // True only when the helper returns exactly 1. A 0 is logged as MSRP, and any other value
        // also returns false.
        return ret == 1;
    }

    /**
     * To support getMaxConcurrentSessions
     *
     * @ingroup cmcap_chat_rule
     */
    public int getMaxConcurrentSessions() {
        int maxConcurrentSessions = 10;
        try {
            ConfPath maxConcurrentSessionsPath =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxConcurrentSession")
                            .build();

            maxConcurrentSessions =
                    mParent.mConfig.getIntegerObjectValue(
                            maxConcurrentSessionsPath, maxConcurrentSessions);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxConcurrentSession");
        }

        int ret = ChatRuleHelperUp10.getMaxConcurrentSessions(mParent, maxConcurrentSessions);
        SLogger.dbg(TAG, mSlotId, "getMaxConcurrentSessions " + ret);
        return ret;
    }

    /**
     * To support getMaxConcurrentLmmSessions
     *
     * @ingroup cmcap_chat_rule
     */
    public int getMaxConcurrentLmmSessions() {
        // The default of 1 is returned if the read throws.
        int maxConcurrentLmmSessions = 1;
        try {
            // The configuration is reached through getConfInterface() rather than mConfig. No rule
            // helper adjusts the result, so the configured value is returned as read.
            ConfPath maxConcurrentLMMSessionsPath =
                    mParent.getConfInterface().getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxConcurrentLmmSessions")
                            .build();

            maxConcurrentLmmSessions =
                    mParent.getConfInterface().getIntegerObjectValue(
                            maxConcurrentLMMSessionsPath, maxConcurrentLmmSessions);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxConcurrentLmmSessions");
        }

        SLogger.dbg(TAG, mSlotId, "getMaxConcurrentLmmSessions " + maxConcurrentLmmSessions);
        return maxConcurrentLmmSessions;
    }

    /**
     * Get the configured MaxSize value.
     *
     * @ingroup cmcap_chat_rule
     */
    public long getMaxSize() {
        // A long value, read with getLongObjectValue, with 8192 as the default.
        long size = 8192;
        long ret = 0;
        try {
            ConfPath path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxSize")
                            .build();

            size = mParent.mConfig.getLongObjectValue(path, size);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxSize");
        }

        ret = ChatRuleHelperUp10.getMaxSize(mParent, size);
        SLogger.dbg(TAG, mSlotId, "getMaxSize: " + ret);

        return ret;
    }

    /**
     * get Chat Revoke Time.
     *
     * @ingroup cmcap_chat_rule
     */
    public int getChatRevokeTime() {
        int time = 0;
        int ret = 0;
        Integer sdkVal = 0;
        try {
            ConfPath path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ChatRevokeTimer")
                            .build();

            time =
                    mParent.mConfig.getIntegerObjectValue(path,
                            time);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ChatRevokeTimer");
        }

        // The UP2.3 helper takes precedence. When it returns non-null, that value is returned and
        // the ChatRevokeTimer configuration value is discarded. Only a null falls through to the
        // UP1.0 helper.
        sdkVal = ChatRuleHelperUp23.getChatRevokeTime(mParent);
        if (sdkVal != null) {
            SLogger.dbg(TAG, mSlotId, "getChatRevokeTime, UP2.0: " + sdkVal);
            return sdkVal;
        }
        ret = ChatRuleHelperUp10.getChatRevokeTime(mParent, time);
        SLogger.dbg(TAG, mSlotId, "getChatRevokeTime: " + ret);

        return ret;
    }

    /**
     * Get IsComposingRefresh.
     *
     * @ingroup cmcap_chat_rule
     */
    public long getIsComposingRefresh() {
        // No configuration key is read here; 60000 is only the fallback handed to the helper.
        long isComposingRefresh = ChatRuleHelperUp10.getIsComposingRefresh(mParent, 60000);
        SLogger.dbg(TAG, mSlotId, "getIsComposingRefresh: " + isComposingRefresh);
        return isComposingRefresh;
    }

    /**
     * Get IsComposingIdleTimeout.
     *
     * @ingroup cmcap_chat_rule
     */
    public long getIsComposingIdleTimeout() {
        // Same pattern as getIsComposingRefresh, with 5000 as the fallback passed to the helper.
        long isComposingIdleTimeout = ChatRuleHelperUp10.getIsComposingIdleTimeout(mParent,5000);
        SLogger.dbg(TAG, mSlotId, "getIsComposingIdleTimeout: " + isComposingIdleTimeout);
        return isComposingIdleTimeout;
    }

    /**
     * Get getChatMax1toManyRecipients.
     *
     * @ingroup cmcap_chat_rule
     */
    public int getChatMax1toManyRecipients() {
        Integer sdkVal;
        int max_group_chat_size = 0;
        SLogger.dbg(TAG, mSlotId, "getChatMax1toManyRecipients");
        try {
            ConfPath path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("max1ToManyRecipients")
                            .build();

            // This configured value reaches the return only when both helpers return null and
            // getGroupChatMaxParticipants returns 0.
            max_group_chat_size =
                    mParent.mConfig.getIntegerObjectValue(path,
                            max_group_chat_size);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for max1ToManyRecipients");
        }
        // 1. check UP2.0 and UP1.0 values
        sdkVal = ChatRuleHelperUp23.getChatMax1toManyRecipients(mParent);
        if (sdkVal != null) {
            SLogger.dbg(TAG, mSlotId, "getChatMax1toManyRecipients, UP2.0 max1ToM is not null");
            return sdkVal;
        }
        sdkVal = ChatRuleHelperUp10.getChatMax1toManyRecipients(mParent);
        if (sdkVal != null) {
            SLogger.dbg(TAG, mSlotId, "getChatMax1toManyRecipients, UP1.0 max1ToM is not null");
            return sdkVal;
        }
        // 2. check getGroupChatMaxParticipants
        sdkVal = getGroupChatMaxParticipants();
        // For example, if both helpers return null and the group maximum is 50, the method returns
        // 50. If the group maximum is 0, it returns the configured value, or 0 when that read
        // threw. Because getGroupChatMaxParticipants is called, a manual settings size also
        // applies here.
        if (sdkVal != 0) {
            max_group_chat_size = sdkVal;
        }
        SLogger.dbg(TAG, mSlotId, "getChatMax1toManyRecipients: " + max_group_chat_size);
        return max_group_chat_size;
    }

    /**
     * Get OnComposingExceptionTimeout .
     *
     * @ingroup cmcap_chat_rule
     */
    public long getOnComposingExceptionTimeout() {
        // No configuration is read; 120000 is the fallback given to the helper.
        return ChatRuleHelperUp10.getOnComposingExceptionTimeout(mParent,120000);
    }

    /**
     * Get getExtGroupChatClosedMaxParticipants.
     *
     * @ingroup cmcap_chat_rule
     */
    public int getExtGroupChatClosedMaxParticipants() {
        // Closed groups read their own key, with 100 as the default, separately from
        // max_adhoc_group_size.
        int max = 100;
        try {
            ConfPath path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("max_adhoc_closed_group_size")
                            .build();

            max =
                    mParent.mConfig.getIntegerObjectValue(path,
                            max);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for max_adhoc_closed_group_size");
        }

       int ret = ChatRuleHelperUp10.getExtGroupChatClosedMaxParticipants(mParent, max);
        SLogger.dbg(TAG, mSlotId, "getExtGroupChatClosedMaxParticipants: " + ret);

        return ret;
    }

    /**
     * Get getStandaloneChatMaxSize.
     *
     * @ingroup cmcap_chat_rule
     */
    public int getStandaloneChatMaxSize() {
        // Starts at 0, so a failed read passes 0 to the helper.
        int size = 0;
        int ret = 0;
        try {
            ConfPath path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxSizeStandalone")
                            .build();

            size =
                    mParent.mConfig.getIntegerObjectValue(path,
                            size);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxSizeStandalone");
        }
        ret = ChatRuleHelperUp10.getStandaloneChatMaxSize(mParent,size);
        SLogger.dbg(TAG, mSlotId, "getStandaloneChatMaxSize: " + ret);

        return ret;
    }

    /**
     * Get the session idle timer in seconds.
     *
     * @ingroup cmcap_chat_rule
     */
    public int getSessionIdleTimer() {
        int timerIdle = 300;
        int ret = 0;
        Integer sdkVal = 0;

        try {
            ConfPath path;
            path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("TimerIdle")
                            .build();
            timerIdle =
                    mParent.mConfig.getIntegerObjectValue(path, timerIdle);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for TimerIdle");
        }

        // As in getChatRevokeTime, a non-null UP2.3 value wins over both the configured TimerIdle
        // and the UP1.0 helper. The default of 300 is reached only through the UP1.0 path.
        sdkVal = ChatRuleHelperUp23.getSessionIdleTimer(mParent);
        if (sdkVal != null) {
            SLogger.dbg(TAG, mSlotId, "getSessionIdleTimer, UP2.0: " + sdkVal);
            return sdkVal;
        }
        ret = ChatRuleHelperUp10.getSessionIdleTimer(mParent,timerIdle);
        SLogger.dbg(TAG, mSlotId, "getSessionIdleTimer: " + ret);

        return ret;
    }

    /**
     * Get isSupportGroupChatFullSF.
     *
     * @ingroup cmcap_chat_rule
     */
    public boolean isSupportGroupChatFullSF() {
        boolean support = false;
        boolean ret = false;
        try {
            ConfPath path =
                    mParent.mConfig.getConfPathBuilder(
                            ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("GroupChatFullStandFwd")
                            .build();
            support =
                    mParent.mConfig.getBooleanObjectValue(path,
                            support);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for GroupChatFullStandFwd");
            // Any read failure leaves the flag false before the helper is asked.
            support = false;
        }
        ret = ChatRuleHelperUp10.isSupportGroupChatFullSF(mParent,support);
        SLogger.dbg(TAG, mSlotId, "isSupportGroupChatFullSF: " + ret);
        return ret;
    }
}
