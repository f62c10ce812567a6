/*
 * Answers chat feature questions for one phone slot: authorization flags, size and participant
 * limits, composing and session timers, and fallback behavior. Most values come from a chat rule
 * taken once from the slot's RCS profile in the constructor. When the profile is not ready, that
 * rule stays null and the getters that read it return false, 0 or null instead. Some values
 * (display reports, composing timeout, session idle timer, fallback and GSDM flags) are read from
 * or written to the slot's persisted configuration through the test-feature settings helper. Of
 * these, the composing timeout and session idle timer prefer the stored value over the rule. Only
 * the group-chat toggle is kept as instance state.
 */
package com.bravelin.rcsservice.chat;

import android.content.Context;

import com.bravelin.rcsservice.clients.RcsClients;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

public class ChatConfiguration implements IChatConfiguration {

    protected static final String TAG = "[CHAT]";
    private final Context mContext;
    private final int mSlotId;
    /**
     * Rule from the slot's profile, assigned only in the constructor and never refreshed, so it
     * stays null if the profile was not ready then; every method that reads it checks for null
     * first.
     */
    IChatRule mChatRule;
    /**
     * In-memory flag only, starting true; nothing here persists it, so a new instance starts
     * active again.
     */
    private boolean mGroupChatToggleActive = true;

    public ChatConfiguration(Context context, int phoneId) {
        SLogger.dbg(TAG, phoneId, "Constructor");

        mContext = context;
        mSlotId = phoneId;

        // The profile lookup throws RcsProfileIllegalStateException while the profile is not
        // ready; catching it lets construction succeed with a null rule, after which rule-backed
        // getters keep returning their defaults for this instance.
        try {
            mChatRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready",
                    LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    public boolean isStandAloneMsgAuth() {
        boolean enabled = false;

        // With no rule, standalone messaging reads as unauthorized; the same false/0 default
        // pattern repeats in the rule-backed getters below.
        if (mChatRule != null) {
            enabled = mChatRule.isStandAloneMsgAuthorized();
        }

        SLogger.dbg(TAG, mSlotId, "isStandAloneMsgAuth : " + enabled);
        return enabled;
    }

    @Override
    public boolean isChatAuthorized() {
        boolean enabled = false;
        if (mChatRule != null) {
            enabled = mChatRule.isChatAuthorized();
        }

        SLogger.dbg(TAG, mSlotId, "isChatAuthorized : " + enabled);
        return enabled;
    }

    @Override
    public boolean isFirstMessageInvite() {
        boolean enabled = false;
        if (mChatRule != null) {
            enabled = mChatRule.isFirstMessageInvite();
        }

        SLogger.dbg(TAG, mSlotId, "isFirstMessageInvite : " + enabled);
        return enabled;
    }

    @Override
    public boolean isChatWarnSf() {
        SLogger.dbg(TAG, mSlotId, "isChatWarnSf, not implemented");
        return false;
    }

    @Override
    public int getGroupChatMaxParticipants() {
        int groupChatMaxParticipants = 0;
        if (mChatRule != null) {
            groupChatMaxParticipants = mChatRule.getGroupChatMaxParticipants();
        }

        SLogger.dbg(TAG, mSlotId,
                "getGroupChatMaxParticipants : " + groupChatMaxParticipants,
                LoggerTopic.MODULE);
        return groupChatMaxParticipants;
    }

    @Override
    public int getGroupChatMinParticipants() {
        SLogger.dbg(TAG, mSlotId, "getGroupChatMinParticipants, not implemented");
        return 0;
    }

    @Override
    public int getGroupChatSubjectMaxLength() {
        SLogger.dbg(TAG, mSlotId, "getGroupChatSubjectMaxLength, not implemented");

        return 0;
    }

    @Override
    public int getChatMax1toManyRecipients() {
        int chatMax1toManyRecipients = 0;
        // The rule's recipient limit is consulted only when chat or standalone messaging is
        // authorized; otherwise 0 is returned without logging. Both checks log on their own, and
        // the second runs only when the first is false.
        if (isChatAuthorized() || isStandAloneMsgAuth()) {
            if (mChatRule != null) {
                chatMax1toManyRecipients = mChatRule.getChatMax1toManyRecipients();
            }
            SLogger.dbg(TAG, mSlotId,
                    "chatMax1toManyRecipients : " + chatMax1toManyRecipients,
                    LoggerTopic.MODULE);
        }
        return chatMax1toManyRecipients;
    }

    @Override
    public boolean isSmsFallback() {
        SLogger.dbg(TAG, mSlotId, "isSmsFallback, not implemented");
        return false;
    }

    @Override
    public boolean isRespondToDisplayReportsEnabled() {
        IConfPersistAccessible accessInterface = IConfPersistManager.getInstance(
                mContext, mSlotId).getAccessInterface();
        // The stored value is a string parsed as an integer; when unset, the default "0" parses to
        // 0 and the feature reads as disabled, while any nonzero integer such as "1" enables it. A
        // string that is not an integer makes parseInt throw NumberFormatException.
        boolean enable = Integer.parseInt(SettingsUtil.getStringFromTestFeature(accessInterface,
                UserPreferredMode.DISPLAYED_MODE, "0")) != 0;
        SLogger.dbg(TAG, mSlotId, "isRespondToDisplayReportsEnabled: " + enable,
                LoggerTopic.MODULE);
        return enable;
    }

    @Override
    public void setRespondToDisplayReports(boolean newValue) {
        SLogger.dbg(TAG, mSlotId, "setRespondToDisplayReports: " + newValue,
                LoggerTopic.MODULE);
        // Writes "1" or "0" so the read side round-trips: true is stored as "1", which parses to
        // 1, and 1 != 0 gives true again.
        String strValue = newValue ? "1" : "0";
        IConfPersistAccessible accessInterface = IConfPersistManager.getInstance(
                mContext, mSlotId).getAccessInterface();
        ConfPath confPath = SettingsUtil.buildTestFeatureConfPath(accessInterface,
                UserPreferredMode.DISPLAYED_MODE);
        accessInterface.setValue(confPath, strValue);
    }

    @Override
    public long getIsComposingTimeout() {
        long timeout = 0;
        IConfPersistAccessible accessInterface = IConfPersistManager.getInstance(
                mContext, mSlotId).getAccessInterface();
        // The user's setting wins; without one the lookup yields Long.MIN_VALUE and the chat
        // rule gives the timeout.
        timeout = SettingsUtil.getLongFromTestFeature(accessInterface,
                UserPreferredMode.IS_COMPOSING_IDLE_TIMEOUT, Long.MIN_VALUE);
        if (timeout != Long.MIN_VALUE) {
            SLogger.dbg(TAG, mSlotId, "isComposingIdleTimeout: " + timeout,
                    LoggerTopic.MODULE);
        } else {
            // When nothing is stored and the rule is null, timeout still holds Long.MIN_VALUE from
            // the lookup, and that value is what gets returned.
            if (mChatRule != null) {
                timeout = mChatRule.getIsComposingIdleTimeout();
            }
            SLogger.dbg(TAG, mSlotId,
                    "isComposingIdleTimeout : " + timeout,
                    LoggerTopic.MODULE);
        }
        return timeout;
    }

    @Override
    public long getIsComposingRefresh() {
        long isComposingRefresh = 0;
        if (mChatRule != null) {
            isComposingRefresh = mChatRule.getIsComposingRefresh();
        }
        SLogger.dbg(TAG, mSlotId,
                "getIsComposingRefresh : " + isComposingRefresh,
                LoggerTopic.MODULE);
        return isComposingRefresh;
    }

    @Override
    public long getOnComposingExceptionTimeout() {
        // Unlike its neighbors, this getter logs nothing.
        long onComposingExceptionTimeout = 0;
        if (mChatRule != null) {
            onComposingExceptionTimeout = mChatRule.getOnComposingExceptionTimeout();
        }
        return onComposingExceptionTimeout;
    }

    @Override
    public int getGeolocLabelMaxLength() {
        int geolocLabelMaxLength = 0;
        if (mChatRule != null) {
            geolocLabelMaxLength = mChatRule.getLocationTextMaxLength();
        }
        SLogger.dbg(TAG, mSlotId,
                "getGeolocLabelMaxLength : " + geolocLabelMaxLength,
                LoggerTopic.MODULE);
        return geolocLabelMaxLength;
    }

    @Override
    public long getGeolocExpirationTime() {
        SLogger.dbg(TAG, mSlotId, "getGeolocExpirationTime, not implemented");
        return 0;
    }

    @Override
    public boolean isGroupChatSupported() {
        boolean groupChatAuthorized = false;
        if (mChatRule != null) {
            groupChatAuthorized = mChatRule.isGroupChatAuthorized();
        }
        SLogger.dbg(TAG, mSlotId,
                "isGroupChatSupported : " + groupChatAuthorized,
                LoggerTopic.MODULE);
        return groupChatAuthorized;
    }

    @Override
    public int getChatRevokeTimer() {
        int chatRevokeTime = 0;
        if (mChatRule != null) {
            chatRevokeTime = mChatRule.getChatRevokeTime();
        }
        SLogger.dbg(TAG, mSlotId, "getChatRevokeTimer: " + chatRevokeTime,
                LoggerTopic.MODULE);
        return chatRevokeTime;
    }

    @Override
    public int getOneToOneChatMessageMaxLength() {
        int singleMaxSize = 0;
        // When the slot matches Operators.ATT, the one-to-one limit is the rule's overall max size
        // from getMaxSize, narrowed from long to int by the cast; that path logs only inside
        // getMaxSize.
        if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
            singleMaxSize = (int) getMaxSize();
        } else {
            if (mChatRule != null) {
                singleMaxSize = mChatRule.getMaxSize1to1();
            }
            SLogger.dbg(TAG, mSlotId,
                    "getOneToOneChatMessageMaxLength : " + singleMaxSize,
                    LoggerTopic.MODULE);
        }
        return singleMaxSize;
    }

    @Override
    public int getGroupChatMessageMaxLength() {
        int groupMaxSize = 0;
        // Same operator split as the one-to-one limit: on a match, the group limit also comes from
        // getMaxSize through an int cast, so both limits are equal there.
        if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
            groupMaxSize = (int) getMaxSize();
        } else {
            if (mChatRule != null) {
                groupMaxSize = mChatRule.getMaxSize1toM();
            }
            SLogger.dbg(TAG, mSlotId,
                    "groupChatMessageMaxLength : " + groupMaxSize,
                    LoggerTopic.MODULE);
        }
        return groupMaxSize;
    }

    @Override
    public long getMaxSize() {
        long maxSize = 0;
        if (mChatRule != null) {
            maxSize = mChatRule.getMaxSize();
        }
        SLogger.dbg(TAG, mSlotId, "getMaxSize : " + maxSize,
                LoggerTopic.MODULE);
        return maxSize;
    }

    @Override
    public int getMaxConcurrentSessions() {
        int maxSession = 0;
        // Queries the profile again on every call instead of using mChatRule, so this can return a
        // real value even when the constructor's lookup failed. It returns 0 while the profile is
        // not ready.
        try {
            maxSession = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getMaxConcurrentSessions();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready",
                    LoggerTopic.ABNORMAL_EVENT);
        }
        return maxSession;
    }

    @Override
    public String getMyContactUri() {
        String myContactUri = null;
        if (mChatRule != null) {
            // Null is returned when there is no rule.
            myContactUri = mChatRule.getMyContactUri();
        }
        SLogger.dbg(TAG, mSlotId, "getMyContactUri: " + myContactUri);
        return myContactUri;
    }

    @Override
    public int getSessionIdleTimer() {
        int sessionIdleTimer = 0;
        IConfPersistAccessible accessInterface = IConfPersistManager.getInstance(
                mContext, mSlotId).getAccessInterface();
        // Integer.MIN_VALUE marks "no stored value". A stored user value is returned directly;
        // otherwise the rule supplies the timer. If the rule is also null, Integer.MIN_VALUE is
        // returned as is.
        sessionIdleTimer = SettingsUtil.getIntegerFromTestFeature(
                accessInterface, UserPreferredMode.SESSION_IDLE_TIMER,
                Integer.MIN_VALUE);
        if (sessionIdleTimer != Integer.MIN_VALUE) {
            SLogger.dbg(TAG, mSlotId, "getSessionIdleTimer: "
                    + sessionIdleTimer);
            return sessionIdleTimer;
        }
        if (mChatRule != null) {
            sessionIdleTimer = mChatRule.getSessionIdleTimer();
        }
        SLogger.dbg(TAG, mSlotId, "getSessionIdleTimer: " + sessionIdleTimer);
        return sessionIdleTimer;
    }

    @Override
    public int getExtGroupChatClosedMaxParticipants() {
        int extGroupChatClosedMaxParticipants = 0;
        if (mChatRule != null) {
            extGroupChatClosedMaxParticipants = mChatRule
                    .getExtGroupChatClosedMaxParticipants();
        }
        SLogger.dbg(TAG,
                mSlotId,
                "extGroupChatClosedMaxParticipants : "
                        + extGroupChatClosedMaxParticipants,
                LoggerTopic.MODULE);
        return extGroupChatClosedMaxParticipants;
    }

    @Override
    public int getStandaloneChatMaxSize() {
        int standaloneChatMaxSize = 0;
        if (mChatRule != null) {
            standaloneChatMaxSize = mChatRule.getStandaloneChatMaxSize();
        }
        SLogger.dbg(TAG, mSlotId,
                "standaloneChatMaxSize : " + standaloneChatMaxSize,
                LoggerTopic.MODULE);
        return standaloneChatMaxSize;
    }

    @Override
    public boolean isSingleChatSmsMmsFallBackByService() {
        SLogger.dbg(TAG, mSlotId,
                "isSingleChatSmsMmsFallBackByService, mMotoAppAttached: "
                        + RcsClients.isMotorolaApp(), LoggerTopic.MODULE);
        IConfPersistAccessible accessInterface = IConfPersistManager
                .getInstance(mContext, mSlotId).getAccessInterface();
        // An unset entry reads as 0, the same as an explicit 0.
        int singleChatSmsMmsFallBackByService = SettingsUtil
                .getIntegerFromTestFeature(accessInterface,
                        UserPreferredMode.SINGLE_CHAT_FALLBACK, 0);
        SLogger.dbg(TAG, mSlotId, "singleChatSmsMmsFallBackByService: "
                + singleChatSmsMmsFallBackByService, LoggerTopic.MODULE);
        // False only when RcsClients' app check is true and the stored value is 0 or unset. For
        // example, check true with stored 1 gives true, and check false gives true whatever is
        // stored.
        if (RcsClients.isMotorolaApp()
                && (singleChatSmsMmsFallBackByService == 0)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isGroupChatSmsMmsFallBackByService() {
        SLogger.dbg(TAG, mSlotId,
                "isGroupChatSmsMmsFallBackByService, mMotoAppAttached: "
                        + RcsClients.isMotorolaApp());
        IConfPersistAccessible accessInterface = IConfPersistManager
                .getInstance(mContext, mSlotId).getAccessInterface();
        // Same rule as the single-chat case, using the group fallback entry; this path logs
        // without a topic.
        int groupChatSmsMmsFallBackByService = SettingsUtil
                .getIntegerFromTestFeature(accessInterface,
                        UserPreferredMode.GROUP_CHAT_FALLBACK, 0);
        SLogger.dbg(TAG, mSlotId,
                " groupChatSmsMmsFallBackByService: "
                        + groupChatSmsMmsFallBackByService);
        if (RcsClients.isMotorolaApp()
                && (groupChatSmsMmsFallBackByService == 0)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isGsdmSupported() {
        IConfPersistAccessible accessInterface = IConfPersistManager
                .getInstance(mContext, mSlotId).getAccessInterface();
        int supported = SettingsUtil.getIntegerFromTestFeature(accessInterface,
                UserPreferredMode.GSDM, 0);
        // Any nonzero stored integer means supported, and an unset entry defaults to 0, giving
        // false. The log shows the raw integer rather than the boolean.
        boolean enable = supported != 0;
        SLogger.dbg(TAG, mSlotId, "isGsdmSupported: " + supported,
                LoggerTopic.MODULE);
        return enable;
    }

    @Override
    public boolean getIr94VideoAuth() {
        boolean videoIR94Authorized = false;
        if (mChatRule != null) {
            videoIR94Authorized = mChatRule.isVideoIR94Authorized();
        }
        SLogger.dbg(TAG, mSlotId, "getIr94VideoAuth : " + videoIR94Authorized,
                LoggerTopic.MODULE);
        return videoIR94Authorized;
    }

    @Override
    public boolean isGroupchatToggleActive() {
        // Returns only the in-memory toggle; isGroupChatSupported does not look at it.
        return mGroupChatToggleActive;
    }

    @Override
    public void setGroupchatToggle(boolean active) {
        // Not persisted and not checked against the rule, so the setting is lost when this
        // instance is replaced.
        mGroupChatToggleActive = active;
    }

    @Override
    public boolean isImdnAggregationSupported() {
        if (mChatRule != null) {
            int maxSize = 0;
            maxSize = mChatRule.getMaxImdnAggregation();
            SLogger
                    .dbg(TAG, mSlotId, "getMaxImdnAggregation : " + maxSize,
                            LoggerTopic.MODULE);
            // Aggregation counts as supported exactly when the rule's maximum is nonzero. For
            // example, a maximum of 5 gives true, 0 gives false, and a null rule gives false
            // without logging.
            return (maxSize != 0);
        }
        return false;
    }

    @Override
    public int getMaxImdnAggregation() {
        int maxImdnAggregation = 0;
        if (mChatRule != null) {
            // Reads the same rule value that isImdnAggregationSupported tests against zero, so a
            // positive result here matches a true result there.
            maxImdnAggregation = mChatRule.getMaxImdnAggregation();
            SLogger.dbg(TAG, mSlotId, "getMaxImdnAggregation : " + maxImdnAggregation,
                    LoggerTopic.MODULE);
        }
        return maxImdnAggregation;
    }

    @Override
    public boolean getGeolocPushAuth() {
        boolean geolocPushAuthorized = false;
        if (mChatRule != null) {
            // With no rule, geolocation push reads as unauthorized; the false default is still
            // logged.
            geolocPushAuthorized = mChatRule.isGeolocPushAuthorized();
        }
        SLogger.dbg(TAG, mSlotId,
                "getGeolocPushAuth : " + geolocPushAuthorized,
                LoggerTopic.MODULE);
        return geolocPushAuthorized;
    }
}
