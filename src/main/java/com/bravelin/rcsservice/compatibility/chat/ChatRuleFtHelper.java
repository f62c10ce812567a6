/*
 * Resolves file-transfer settings for one SIM slot from the device operator profile configuration
 * and returns them to the parent chat rule. Most getters build a ConfPath under the
 * DEVICE_OPERATOR_PROFILE root and read a typed value over a preset default. Any exception is
 * logged and swallowed, so the preset default survives, and the value is then handed to
 * ChatRuleHelperUp10 together with the parent rule, which produces the returned result. Some
 * checks consult SettingsUtil test settings first, and a fake capability or manual size setting
 * replaces configuration entirely. The SMS fallback consent decision combines the active profile's
 * chat rule, a stored user preference and a stored consent flag.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FtFallbackOverSMSUserPreference;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

/**
 * [Rule] Operator customization - FT
 */
public class ChatRuleFtHelper {

    /**
     * Parent rule that supplies mConfig for every configuration read and the FT HTTP URI, user and
     * password getters used by isSupportFtHttp; it is also passed to every ChatRuleHelperUp10
     * call.
     */
    ChatRule mParent;
    Context mContext;
    /**
     * SIM slot index used for SettingsUtil lookups, the persist and profile manager instances, and
     * every log line.
     */
    int mSlotId;

    private static final String TAG = "[COMP]";

    public ChatRuleFtHelper(Context context, int slotId, ChatRule parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * When fake capabilities are in use, the FT_THUMB fake flag alone decides the result.
     * Otherwise the ftThumb entry, or false if it is absent or the read fails, becomes the default
     * passed to ChatRuleHelperUp10, whose answer is returned and logged.
     */
    public boolean isSupportFtThumb() {
        boolean isSupportFtThumb;

        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isSupportFtThumb = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_THUMB);
        } else {
            final ConfPath supportFtThumbConfPath;

            boolean defaultSupporFtThumb = false;

            try {
                supportFtThumbConfPath =
                        mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("ftThumb")
                                .build();
                // The current value false is passed as the fallback, so a missing ftThumb entry
                // keeps the same default as a failed read.
                defaultSupporFtThumb =
                        mParent.mConfig.getBooleanObjectValue(supportFtThumbConfPath,
                                defaultSupporFtThumb);
            } catch (Exception e) {
                // Any exception, whether from building the path or from reading it, leaves
                // defaultSupporFtThumb at false rather than failing the capability check.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftThumb");
            }

            isSupportFtThumb = ChatRuleHelperUp10.isSupportFtThumb(mParent, defaultSupporFtThumb);

            SLogger.dbg(TAG, mSlotId, "isSupportFtThumb: " + isSupportFtThumb);
        }

        return isSupportFtThumb;
    }

    /**
     * Reads ftHTTPFallback with 0 as both the starting value and the fallback, so a missing entry
     * or a failed read still gives the helper 0 as its default.
     */
    public int getFtHTTPFallbackType() {
        final ConfPath ftHTTPFallbackConfPath;

        int defaultFtHTTPFallback = 0;

        try {
            ftHTTPFallbackConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftHTTPFallback")
                            .build();
            defaultFtHTTPFallback =
                    mParent.mConfig.getIntegerObjectValue(ftHTTPFallbackConfPath,
                            defaultFtHTTPFallback);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftHTTPFallback");
        }

        int ftHTTPFallbackType =
                ChatRuleHelperUp10.getFtHTTPFallbackType(mParent, defaultFtHTTPFallback);
        SLogger.dbg(TAG, mSlotId, "getftHTTPFallbackType: " + ftHTTPFallbackType);

        return ftHTTPFallbackType;
    }

    /**
     * Reads the consent flag from the persisted user-preference store for this slot, with false
     * passed as the default when nothing has been stored.
     */
    public boolean getftHTTPFallbackAsSMSHasUserConsent() {
        final IConfPersistManager confPersistManager =
                IConfPersistManager.getInstance(mContext, mSlotId);

        boolean ftHTTPFallbackAsSMSHasUserConsent =
                SettingsUtil.getBooleanFromTestFeature(confPersistManager.getAccessInterface(),
                        UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONSENT, false);
        SLogger.dbg(TAG, mSlotId,
                "getftHTTPFallbackAsSMSHasUserConsent: " + ftHTTPFallbackAsSMSHasUserConsent);

        return ftHTTPFallbackAsSMSHasUserConsent;
    }

    public int getftSMSFallbackUserPreference() {
        final IConfPersistManager confPersistManager =
                IConfPersistManager.getInstance(mContext, mSlotId);

        // The result is the stored confirmation mode minus one, and the default is passed plus one
        // to match. For example, with nothing stored and an operator default whose value is v,
        // this returns v. hasUserConsentForFTFallbackAsSMS passes this result to getEnumByInt,
        // so both places rely on the same offset.
        final int ftSMSFallbackUserPreference =
                SettingsUtil.getIntegerFromTestFeature(confPersistManager.getAccessInterface(),
                        UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONFIRMATION_MODE,
                        getFtHttpFallbackDefault().getValue() + 1) - 1;

        SLogger.dbg(TAG, mSlotId,
                "getftSMSFallbackUserPreference: " + ftSMSFallbackUserPreference);

        return ftSMSFallbackUserPreference;
    }

    /**
     * Starts from the int value of ALWAYS_RESEND, lets ftFBDefault override it, passes the result
     * through the helper, then maps the final int back to the enum. getftSMSFallbackUserPreference
     * adds one to this enum's value to build its stored-preference default.
     */
    private FtFallbackOverSMSUserPreference getFtHttpFallbackDefault() {
        int ftHTTPFallbackDefault = FtFallbackOverSMSUserPreference.ALWAYS_RESEND.getValue();

        final ConfPath ftHTTPFallbackDefaultConfPath;

        try {
            ftHTTPFallbackDefaultConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftFBDefault")
                            .build();
            ftHTTPFallbackDefault =
                    mParent.mConfig.getIntegerObjectValue(ftHTTPFallbackDefaultConfPath,
                            ftHTTPFallbackDefault);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftFBDefault");
        }

        ftHTTPFallbackDefault =
                ChatRuleHelperUp10.getFtHttpFallbackDefault(mParent, ftHTTPFallbackDefault);
        SLogger.dbg(TAG, mSlotId, "ftHTTPFallbackDefault, return:" + ftHTTPFallbackDefault);

        // The helper may change the int after the configuration read, so the enum is looked up
        // only from the final value.
        return FtFallbackOverSMSUserPreference.getEnumByInt(ftHTTPFallbackDefault);
    }

    /**
     * Decides whether a file transfer may fall back to SMS, using the chat rule of the slot's
     * current profile rather than this object directly. If the profile is not ready, the exception
     * is caught and the answer is false.
     */
    public boolean hasUserConsentForFTFallbackAsSMS() {
        boolean isConsentGranted = false;

        try {
            final IChatRule profileChatRule =
                    IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                            .getChatServiceRule();

            // The stored preference from getftSMSFallbackUserPreference is converted back to the
            // enum. That getter already removed the one-based offset, so the int matches
            // getEnumByInt's numbering.
            final FtFallbackOverSMSUserPreference userPref =
                    FtFallbackOverSMSUserPreference.getEnumByInt(profileChatRule
                            .getftSMSFallbackUserPreference());

            // A messaging UX value of 0 grants consent whatever the preference, and so does
            // ALWAYS_RESEND. For example, UX 1 with ALWAYS_RESEND gives true, UX 1 with NEVER_SEND
            // gives false, and UX 1 with any other preference defers to the stored consent flag.
            if ((profileChatRule.getMessagingUX() == 0) ||
                    (userPref == FtFallbackOverSMSUserPreference.ALWAYS_RESEND)) {
                isConsentGranted = true;
            } else if (userPref != FtFallbackOverSMSUserPreference.NEVER_SEND) {
                isConsentGranted = profileChatRule.getftHTTPFallbackAsSMSHasUserConsent();
            }
        } catch (RcsProfileIllegalStateException e) {
            // isConsentGranted is still false here, so an unready profile denies the SMS fallback.
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }

        return isConsentGranted;
    }

    /**
     * Follows the same pattern as isSupportFtThumb. The FT_ST_AND_FW fake flag wins when fake
     * capabilities are in use. Otherwise ftStAndFwEnabled, false by default, is passed to the
     * helper.
     */
    public boolean isSupportFtStoreAndForward() {
        boolean isSupportStoreAndForward;

        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isSupportStoreAndForward =
                    SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_ST_AND_FW);
        } else {
            final ConfPath ftStAndFwConfPath;

            boolean defaultFtStAndFw = false;

            try {
                ftStAndFwConfPath =
                        mParent.mConfig
                                .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("ftStAndFwEnabled")
                                .build();
                defaultFtStAndFw =
                        mParent.mConfig.getBooleanObjectValue(ftStAndFwConfPath, defaultFtStAndFw);
            } catch (Exception e) {
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftStAndFwEnabled");
            }

            isSupportStoreAndForward =
                    ChatRuleHelperUp10.isSupportFtStoreAndForward(mParent, defaultFtStAndFw);
            SLogger.dbg(TAG, mSlotId, "isSupportFtStoreAndForward: " + isSupportStoreAndForward);

        }

        return isSupportStoreAndForward;
    }

    /**
     * A fake FT_OVER_HTTP flag decides the result when fake capabilities are in use. Otherwise FT
     * over HTTP is supported only when the parent reports a non-empty URI, user and password. The
     * && chain stops at the first empty value, so with an empty URI the user and password are
     * never fetched.
     */
    public boolean isSupportFtHttp() {
        boolean isSupportFtHttp;

        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isSupportFtHttp =
                    SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP);
        } else {

            // For example, a URI and user set with an empty password gives false. These go through
            // the parent's getters, so whatever the parent applies on top of this helper's
            // getFtHttpCS methods affects the outcome.
            isSupportFtHttp =
                    !mParent.getFtHttpCSURI().isEmpty() && !mParent.getFtHttpCSUser().isEmpty() &&
                            !mParent.getFtHttpCSPwd().isEmpty();

            SLogger.dbg(TAG, mSlotId, "isSupportFtHttp: " + isSupportFtHttp);
        }

        return isSupportFtHttp;
    }

    /**
     * Defaults to "HTTP". A configured ftDefaultMech string replaces it, and the helper decides
     * the returned value. Unlike most getters here, nothing is logged.
     */
    public String getFtDefaultMech() {
        String ftDefaultMech = "HTTP";

        final ConfPath ftDefaultMechConfPath;

        try {

            ftDefaultMechConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftDefaultMech")
                            .build();
            // The current value "HTTP" is the fallback for a missing entry. An exception also
            // leaves it unchanged.
            ftDefaultMech = mParent.mConfig.getStringValue(ftDefaultMechConfPath, ftDefaultMech);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftDefaultMech");
        }
        return ChatRuleHelperUp10.getFtDefaultMech(mParent, ftDefaultMech);
    }

    /**
     * Starts from an empty string, so a missing or unreadable ftHTTPCSUser yields "" unless the
     * helper supplies a user. An empty result makes isSupportFtHttp report false.
     */
    public String getFtHttpCSUser() {
        String ftHTTPCSUser = "";

        final ConfPath ftHTTPCSUserConfPath;

        try {
            ftHTTPCSUserConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftHTTPCSUser")
                            .build();
            ftHTTPCSUser = mParent.mConfig.getStringValue(ftHTTPCSUserConfPath, ftHTTPCSUser);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftHTTPCSUser");
        }

        ftHTTPCSUser = ChatRuleHelperUp10.getFtHttpCSUser(mParent, ftHTTPCSUser);
        SLogger.dbg(TAG, mSlotId, "getFtHttpCSUser: " + ftHTTPCSUser);

        return ftHTTPCSUser;
    }

    /**
     * Same flow as getFtHttpCSUser, reading ftHTTPCSPwd with an empty-string default before the
     * helper decides the value.
     */
    public String getFtHttpCSPwd() {
        String ftHTTPCSPwd = "";

        final ConfPath ftHTTPCSPwdConfPath;

        try {
            ftHTTPCSPwdConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftHTTPCSPwd")
                            .build();
            ftHTTPCSPwd = mParent.mConfig.getStringValue(ftHTTPCSPwdConfPath, ftHTTPCSPwd);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftHTTPCSPwd");
        }

        ftHTTPCSPwd = ChatRuleHelperUp10.getFtHttpCSPwd(mParent, ftHTTPCSPwd);
        // Only log whether a password is configured, never its value
        SLogger.dbg(TAG, mSlotId, "getFtHttpCSPwd: "
                + ((ftHTTPCSPwd == null || ftHTTPCSPwd.isEmpty()) ? "empty" : "set"));

        return ftHTTPCSPwd;
    }

    /**
     * Same flow as the user and password getters, reading ftHTTPCSURI with "" as the default and
     * returning the helper's value without logging it.
     */
    public String getFtHttpCSURI() {
        String ftHTTPCSURI = "";

        final ConfPath ftHTTPCSURIConfPath;

        try {
            ftHTTPCSURIConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftHTTPCSURI")
                            .build();
            ftHTTPCSURI = mParent.mConfig.getStringValue(ftHTTPCSURIConfPath, ftHTTPCSURI);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftHTTPCSURI");
        }
        return ChatRuleHelperUp10.getFtHttpCSURI(mParent, ftHTTPCSURI);
    }

    /**
     * Reads ftWarnSize with an explicit fallback of 0, matching the starting value, so missing,
     * failing and absent entries all give the helper 0.
     */
    public long getFtWarnSize() {
        long defaultValue = 0;
        final ConfPath ftWarnSizeConfPath;
        try {
            ftWarnSizeConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftWarnSize")
                            .build();
            defaultValue =
                    mParent.mConfig.getLongObjectValue(ftWarnSizeConfPath, Long.valueOf(0));
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftWarnSize");
        }

        final long ftWarnSize = ChatRuleHelperUp10.getFtWarnSize(mParent, defaultValue);
        SLogger.dbg(TAG, mSlotId, "getFtWarnSize: " + ftWarnSize);

        return ftWarnSize;
    }

    /**
     * The starting value and the explicit fallback are both 20480, so a missing entry and a failed
     * read hand the helper the same default.
     */
    public long getMsrpMaxSizeFileTr() {
        long defaultMaxSize = 20480;
        final ConfPath ftMSRPMaxSizeFileTrConfPath;
        try {
            ftMSRPMaxSizeFileTrConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftMSRPMaxSizeFileTr")
                            .build();
            defaultMaxSize =
                    mParent.mConfig.getLongObjectValue(ftMSRPMaxSizeFileTrConfPath,
                            Long.valueOf(20480));
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftMSRPMaxSizeFileTr");
        }

        final long msrpMaxSizeFileTr =
                ChatRuleHelperUp10.getMsrpMaxSizeFileTr(mParent, defaultMaxSize);
        SLogger.dbg(TAG, mSlotId, "getMsrpMaxSizeFileTr: " + msrpMaxSizeFileTr);

        return msrpMaxSizeFileTr;
    }

    /**
     * A manual max-size setting for the slot bypasses both configuration and ChatRuleHelperUp10
     * and is returned as is. Otherwise MaxSizeFileTr is read with 20480 kept on any exception.
     */
    public long getMaxSizeFileTr() {
        long maxSizeFileTr;
        if (SettingsUtil.isUsingManualMaxSizeFileTr(mContext, mSlotId)) {
            maxSizeFileTr = SettingsUtil.getMaxSizeFileTr(mContext, mSlotId);
        } else {
            long defaultMaxSize = 20480;
            final ConfPath maxSizeFileTrPathConfPath;
            try {
                maxSizeFileTrPathConfPath =
                        mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("MaxSizeFileTr")
                                .build();
                // This overload takes no fallback argument. Only the catch protects the 20480
                // default, which is kept if the call throws.
                defaultMaxSize = mParent.mConfig.getLongObjectValue(maxSizeFileTrPathConfPath);
            } catch (Exception e) {
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for MaxSizeFileTr");
            }

            maxSizeFileTr = ChatRuleHelperUp10.getMaxSizeFileTr(mParent, defaultMaxSize);
            SLogger.dbg(TAG, mSlotId, "getMaxSizeFileTr: " + maxSizeFileTr);
        }
        return maxSizeFileTr;
    }

    /**
     * Reads MaxSizeFileTrIncoming without a fallback argument. If the read throws, the helper
     * receives 0.
     */
    public long getMaxSizeFileTrIncoming() {
        long defaultRcvMaxSize = 0;
        final ConfPath maxSizeFileTrIncomingPathConfPath;
        try {
            maxSizeFileTrIncomingPathConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("MaxSizeFileTrIncoming")
                            .build();
            defaultRcvMaxSize =
                    mParent.mConfig.getLongObjectValue(maxSizeFileTrIncomingPathConfPath);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId,
                    "Please check configuration.xml for MaxSizeFileTrIncoming");
        }

        final long maxSizeFileTrIncoming =
                ChatRuleHelperUp10.getMaxSizeFileTrIncoming(mParent, defaultRcvMaxSize);
        SLogger.dbg(TAG, mSlotId, "getMaxSizeFileTrIncoming: " + maxSizeFileTrIncoming);

        return maxSizeFileTrIncoming;
    }

    /**
     * Defaults to true, so a failed ftAutAccept read leaves auto-accept on unless the helper
     * returns otherwise. The read uses the overload without a fallback.
     */
    public boolean isFtAutoAccept() {
        boolean defaultIsFtAutoAccept = true;
        final ConfPath ftAutAcceptConfPath;
        try {
            ftAutAcceptConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftAutAccept")
                            .build();
            defaultIsFtAutoAccept =
                    mParent.mConfig.getBooleanObjectValue(ftAutAcceptConfPath);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftAutAccept");
        }

        final boolean isFtAutoAccept =
                ChatRuleHelperUp10.isFtAutoAccept(mParent, defaultIsFtAutoAccept);
        SLogger.dbg(TAG, mSlotId, "isFtAutoAccept: " + isFtAutoAccept);

        return isFtAutoAccept;
    }

    /**
     * Reads the same ftMSRPMaxSizeFileTr key as getMsrpMaxSizeFileTr, but with 0 instead of 20480
     * as the starting value and fallback, and it calls a different helper method. A missing entry
     * therefore gives this helper 0 while the other receives 20480.
     */
    public long getExtMSRPMaxSizeFileTr() {
        long defaultMaxSize = 0;
        final ConfPath ftMSRPMaxSizeFileTrConfPath;
        try {
            ftMSRPMaxSizeFileTrConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftMSRPMaxSizeFileTr")
                            .build();
            defaultMaxSize =
                    mParent.mConfig.getLongObjectValue(ftMSRPMaxSizeFileTrConfPath,
                            Long.valueOf(0));
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftMSRPMaxSizeFileTr");
        }

        final long extMsrpMaxSizeFileTr =
                ChatRuleHelperUp10.getExtMSRPMaxSizeFileTr(mParent, defaultMaxSize);
        SLogger.dbg(TAG, mSlotId, "getExtMSRPMaxSizeFileTr: " + extMsrpMaxSizeFileTr);

        return extMsrpMaxSizeFileTr;
    }

    /**
     * Reads ftMSRPMaxSizeFileTrIncoming, a key separate from MaxSizeFileTrIncoming in
     * getMaxSizeFileTrIncoming, with 0 as both the starting value and the explicit fallback.
     */
    public long getExtMSRMaxSizeFileTrIncoming() {
        long defaultRcvMaxSize = 0;
        final ConfPath maxSizeFileTrIncomingPathConfPath;
        try {
            maxSizeFileTrIncomingPathConfPath =
                    mParent.mConfig
                            .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftMSRPMaxSizeFileTrIncoming")
                            .build();
            defaultRcvMaxSize =
                    mParent.mConfig.getLongObjectValue(maxSizeFileTrIncomingPathConfPath, 0L);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId,
                    "Please check configuration.xml for " +
                            "ftMSRPMaxSizeFileTrIncoming");
        }

        final long extMsrpMaxSizeFileTrIncoming =
                ChatRuleHelperUp10.getExtMSRMaxSizeFileTrIncoming(mParent, defaultRcvMaxSize);
        SLogger.dbg(TAG, mSlotId,
                "getExtMSRMaxSizeFileTrIncoming: " + extMsrpMaxSizeFileTrIncoming);

        return extMsrpMaxSizeFileTrIncoming;
    }

    /**
     * Reads ftMSRPftWarnSize, a key separate from ftWarnSize, through the overload without a
     * fallback. Any exception leaves 0 for the helper.
     */
    public long getExtMSRPFtWarnSize() {

        long defaultValue = 0;
        final ConfPath ftMSRPftWarnSizeConfPath;
        try {
            ftMSRPftWarnSizeConfPath =
                    mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                            .append("ftMSRPftWarnSize")
                            .build();
            defaultValue = mParent.mConfig.getLongObjectValue(ftMSRPftWarnSizeConfPath);
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId,
                    "Please check configuration.xml for ftMSRPftWarnSize");
        }

        final long extMSRPFtWarnSize =
                ChatRuleHelperUp10.getExtMSRPFtWarnSize(mParent, defaultValue);
        SLogger.dbg(TAG, mSlotId, "getExtMSRPFtWarnSize: " + extMSRPFtWarnSize);

        return extMSRPFtWarnSize;
    }

}
