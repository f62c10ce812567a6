/*
 * Settings keys for the "UserPreferredMode" category, covering chat, group chat and file-transfer
 * modes, their fallbacks and other user options. Each constant stores its key string, and
 * getCategoryPath returns CATEGORY_PATH's string for all of them.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum UserPreferredMode implements ISettingsConstant {
    CATEGORY_PATH("UserPreferredMode"),
    IS_RCS_ACTIVATED("IsRcsActivated"),
    SINGLE_CHAT_MODE("SingleChatMode"),
    GROUP_CHAT_MODE("GroupChatMode"),
    FT_TYPE("FtType"),
    AUTO_ACCEPT_MODE("AutoAcceptMode"),
    ENABLE_CLOSED_GROUP_MODE("EnableClosedGroupMode"),
    DISPLAYED_MODE("DisplayedMode"),
    SINGLE_CHAT_FALLBACK("SingleChatFallback"),
    GROUP_CHAT_FALLBACK("GroupChatFallback"),
    FT_FALLBACK("FtFallback"),

    FT_FALLBACK_MODE("FtFallbackMode"),
    IS_FT_SIZE_LIMIT_APPLIED("IsFtSizeLimitApplied"),
    IS_FT_RETRY_COUNTER_PROGRESS_BASED("IsFtRetryCounterProgressBased"),
    GSDM("Gsdm"),
    IS_COMPOSING_IDLE_TIMEOUT("IsComposingIdleTimeout"),
    ALIAS("Alias"),
    MINIMUM_BATTERY_LEVEL("MinimumBatteryLevel"),

    /**
     * The stored key string need not follow the constant name: this one starts lowercase and
     * SESSION_IDLE_TIMER maps to "TimerIdle", so persist or look up keys by getPath, not name().
     */
    FT_FALLBACK_OVER_SMS_USER_CONFIRMATION_MODE("ftSMSFallbackUserPreference"),
    FT_FALLBACK_OVER_SMS_USER_CONSENT("IsFtFallbackOverSMSHasUserConsent"),
    SESSION_IDLE_TIMER("TimerIdle");

    private final String mPath;

    UserPreferredMode(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return UserPreferredMode.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
