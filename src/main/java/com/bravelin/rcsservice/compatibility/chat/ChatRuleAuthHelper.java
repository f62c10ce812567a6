/*
 * Decides, per slot, whether chat, group chat, standalone messages, file transfer, geolocation
 * pull and push, and IR94 video are authorized. Each check except the video one first looks at the
 * fake-capability test settings and, when they are in use, returns the matching fake switch.
 * Otherwise it reads one key under the device operator profile through the parent ChatRule's
 * mConfig and falls back to false if that read throws. It then passes the value with the parent to
 * the matching ChatRuleHelperUp10 method and logs and returns that answer. The helper keeps only
 * the context, slot and parent given at construction.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Helper class for ChatRule that handles auth configuration.
 *
 */
class ChatRuleAuthHelper {

    /** Log tag */
    private static final String TAG = "[COMP]";

    /** Application context, for config value */
    Context mContext;

    /** Slot ID that the instance is working for */
    int mSlotId;

    /** Parent ChatRule class */
    ChatRule mParent;

    /**
     * Constructor
     *
     * @param context   Application context that for the getting config value
     * @param slotId    Slot ID of current instance
     * @param parent    Parent class that use this helper
     */
    public ChatRuleAuthHelper (Context context, int slotId, ChatRule parent) {
        // The parent's mConfig must be ready before any non-fake check runs, since every
        // configuration read goes through it.
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /** chat authorized */
    public boolean isChatAuthorized() {
        boolean result;
        // With fake capabilities in use the configuration is not read at all; the result is just
        // the CHAT fake switch.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.CHAT);
        } else {
            boolean curConfig;
            try {
                // Path to the ChatAuth key under the device operator profile; an exception from
                // building the path or reading it, such as a missing key, is caught below.
                ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                                .append("ChatAuth").build();

                // ChatAuth is read as a boolean with FALSE as its default, unlike GroupChatAuth,
                // which is an integer.
                curConfig = mParent.mConfig.getBooleanObjectValue(confPath, Boolean.FALSE);
            } catch (Exception e) {
                // Catch exception, when configuration is not existed.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ChatAuth");
                curConfig = false;
            }
            // The configured value is only one input; the final answer comes from
            // ChatRuleHelperUp10, which also receives the parent.
            result = ChatRuleHelperUp10.isChatAuthorized(mParent, curConfig);
            SLogger.dbg(TAG, mSlotId, "isChatAuthorized: " + result);
        }
        return result;
    }

    /** group chat authorized */
    public boolean isGroupChatAuthorized() {
        boolean result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.GROUP_CHAT);
        } else {
            boolean curConfig;
            try {
                ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                                .append("GroupChatAuth").build();
                // GroupChatAuth is an integer flag: only 1 counts as authorized, so 0, 2 or -1 all
                // give false.
                curConfig =
                        (mParent.mConfig.getIntegerObjectValue(confPath) == 1) ? true : false;
            } catch (Exception e) {
                // Catch exception, when configuration is not existed.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for GroupChatAuth");
                // A missing or unreadable key is treated as not authorized instead of failing the
                // whole check.
                curConfig = false;
            }
            result = ChatRuleHelperUp10.isGroupChatAuthorized(mParent, curConfig);
            SLogger.dbg(TAG, mSlotId, "isGroupChatAuthorized: " + result);
        }
        return result;
    }

    /** standalone Msg authorized */
    public boolean isStandAloneMsgAuthorized() {
        boolean result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            // Test mode short-circuits to the STANDALONE_MSG fake switch.
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.STANDALONE_MSG);
        } else {
            boolean curConfig;
            try {
                ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                                .append("standaloneMsgAuth").build();

                // standaloneMsgAuth is a boolean key, defaulting to FALSE like ChatAuth.
                curConfig = mParent.mConfig.getBooleanObjectValue(confPath, Boolean.FALSE);
            } catch (Exception e) {
                // Catch exception, when configuration is not existed.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for standaloneMsgAuth");
                curConfig = false;
            }
            // Result depends on ChatRuleHelperUp10 as well as on the configured flag.
            result = ChatRuleHelperUp10.isStandAloneMsgAuthorized(mParent, curConfig);
            SLogger.dbg(TAG, mSlotId, "isStandAloneMsgAuthorized: " + result);
        }
        return result;
    }

    /** file transfer Authorized */
    public boolean isFileTransferAuthorized() {
        boolean result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            // Test mode returns the FT fake switch, which is separate from the FT over HTTP
            // switch.
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT);
        } else {
            boolean curConfig;
            try {
                ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                                .append("ftAuth").build();

                // ftAuth is read as a boolean with FALSE as default.
                curConfig = mParent.mConfig.getBooleanObjectValue(confPath, Boolean.FALSE);
            } catch (Exception e) {
                // Catch exception, when configuration is not existed.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for ftAuth");
                curConfig = false;
            }
            result = ChatRuleHelperUp10.isFileTransferAuthorized(mParent, curConfig);
            SLogger.dbg(TAG, mSlotId, "isFileTransferAuthorized: " + result);
        }
        return result;
    }

    /** geoloc pull authorized */
    public boolean isGeolocPullAuthorized() {
        boolean result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            // Test mode returns the GEOLOC_PULL fake switch.
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.GEOLOC_PULL);
        } else {
            boolean curConfig;
            try {
                ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                                .append("geolocPullAuth").build();
                // Like GroupChatAuth, geolocPullAuth is an integer flag, where only the value 1
                // means authorized.
                curConfig =
                        (mParent.mConfig.getIntegerObjectValue(confPath) == 1) ? true : false;
            } catch (Exception e) {
                // Catch exception, when configuration is not existed.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for geolocPullAuth");
                curConfig = false;
            }
            result = ChatRuleHelperUp10.isGeolocPullAuthorized(mParent, curConfig);
            SLogger.dbg(TAG, mSlotId, "isGeolocPullAuthorized: " + result);
        }
        return result;
    }

    /** geoloc Push authorized */
    public boolean isGeolocPushAuthorized() {
        boolean result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            // Test mode returns the GEOLOC_PUSH fake switch, independent of the pull switch.
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.GEOLOC_PUSH);
        } else {
            boolean curConfig;
            try {
                ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                                .append("geolocPushAuth").build();
                // geolocPushAuth also counts as authorized only when its integer value is exactly
                // 1.
                curConfig =
                        (mParent.mConfig.getIntegerObjectValue(confPath) == 1) ? true : false;
            } catch (Exception e) {
                // Catch exception, when configuration is not existed.
                SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for geolocPushAuth");
                curConfig = false;
            }
            result = ChatRuleHelperUp10.isGeolocPushAuthorized(mParent, curConfig);
            SLogger.dbg(TAG, mSlotId, "isGeolocPushAuthorized: " + result);
        }
        return result;
    }

    /** Video IR94 Authorized */
    public boolean isVideoIR94Authorized() {
        // Unlike the other checks there is no fake-capability branch, so the video answer always
        // comes from configuration and ChatRuleHelperUp10, even in test mode.
        boolean curConfig;
        try {
            ConfPath confPath = mParent.mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                            .append("IR94VideoAuth").build();
            // IR94VideoAuth is a boolean key defaulting to FALSE.
            curConfig =
                    mParent.mConfig.getBooleanObjectValue(confPath, Boolean.FALSE);
        } catch (Exception e) {
            // Catch exception, when configuration is not existed.
            SLogger.dbg(TAG, mSlotId, "Please check configuration.xml for IR94VideoAuth");
            curConfig = false;
        }
        // The parent and the configured flag together decide the result, which is logged before it
        // is returned.
        boolean result = ChatRuleHelperUp10.isVideoIR94Authorized(mParent, curConfig);
        SLogger.dbg(TAG, mSlotId, "isVideoIR94Authorized: " + result);
        return result;
    }
}
