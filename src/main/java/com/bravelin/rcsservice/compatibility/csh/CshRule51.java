/*
 * Decides, per SIM slot, whether image share, video share, IP voice call and IP video call are
 * authorized. Each of the four methods takes the same path. When the fake-capability test setting
 * is on for the slot, the matching FakeCapab flag is returned. Otherwise a value under
 * DEVICE_OPERATOR_PROFILE is read through mConfig and becomes the fallback when the same key is
 * read under SERVICES through getConfInterface(). An exception while reading the operator value is
 * logged and leaves that fallback at false.
 */
package com.bravelin.rcsservice.compatibility.csh;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.log.SLogger;

public class CshRule51 extends CshRule {

    public CshRule51(Context context, int slotId) {
        super(context, slotId);
    }

    public CshRule51(Context context, int slotId,
            ConfPath.Root confProfile) {
        super(context, slotId, confProfile);
    }

    @Override
    public boolean isImageShareAuthorized() {
        final boolean isImageShareAuthorized;

        // With fake capabilities on, no configuration is read, and the FakeCapab.IMAGE_SHARING
        // flag alone decides the result.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isImageShareAuthorized =
                    SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.IMAGE_SHARING);
        } else {

            // The operator profile value serves as the default for the service setting
            boolean isImageShareAuthorizedDefaultValue = false;
            // Any exception from building or reading the operator path is caught here, so the
            // service setting is still read, with false as its fallback.
            try {
                ConfPath profileConfPath =
                        mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("isAuth")
                                .build();
                isImageShareAuthorizedDefaultValue =
                        mConfig.getBooleanObjectValue(profileConfPath,
                                isImageShareAuthorizedDefaultValue);
            }
            catch (Exception ex) {
                SLogger.dbg("[COMP]", mSlotId,
                        "Please check configuration xml");
            }

            // The SERVICES value has the final say: if the operator isAuth is true and this read
            // falls back to its default, the result is true, while an explicit false here gives
            // false.
            isImageShareAuthorized = getConfInterface().getBooleanObjectValue(
                    getConfPathBuilder().append("SERVICES")
                            .append("isAuth")
                            .build(), isImageShareAuthorizedDefaultValue);

            SLogger.dbg("[COMP]", mSlotId,
                    "isImageShareAuthorized: " + isImageShareAuthorized);
        }

        return isImageShareAuthorized;
    }

    @Override
    public boolean isVideoShareAuthorized() {
        final boolean isVideoAuthorized;

        // Same order as image share: the fake VIDEO_SHARING flag wins, and otherwise the operator
        // vsAuth value becomes the default for the service vsAuth key.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isVideoAuthorized =
                    SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.VIDEO_SHARING);

        } else {
            boolean isVideoAuthorizedDefaultValue = false;
            try {
                ConfPath vsAuthConfPath =
                        mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("vsAuth")
                                .build();
                isVideoAuthorizedDefaultValue =
                        mConfig.getBooleanObjectValue(vsAuthConfPath, isVideoAuthorizedDefaultValue);
            }
            catch (Exception ex) {
                SLogger.dbg("[COMP]", mSlotId,
                        "Please check configuration xml");
            }

            isVideoAuthorized = getConfInterface().getBooleanObjectValue(
                    getConfPathBuilder().append("SERVICES")
                            .append("vsAuth")
                            .build(), isVideoAuthorizedDefaultValue);
            SLogger.dbg("[COMP]", mSlotId,
                    "isVideoShareAuthorized: " + isVideoAuthorized);
        }

        return isVideoAuthorized;
    }

    @Override
    public boolean isIPVoiceCallAuthorized() {
        final boolean isVoiceCallAuthorized;

        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isVoiceCallAuthorized = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId,
                    FakeCapab.RCS_IP_VOICE_CALL);

        } else {

            // Starts at false, so a throwing operator read leaves false as the fallback for the
            // service rcsIPVoiceCallAuth key.
            boolean isVoiceCallAuthorizedDefaultValue = false;
            try {
                ConfPath rcsIPVoiceCallAuthConfPath =
                        mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("rcsIPVoiceCallAuth")
                                .build();
                isVoiceCallAuthorizedDefaultValue =
                        mConfig.getBooleanObjectValue(rcsIPVoiceCallAuthConfPath,
                                isVoiceCallAuthorizedDefaultValue);
            }
            catch (Exception ex) {
                SLogger.dbg("[COMP]", mSlotId,
                        "Please check configuration xml");
            }

            isVoiceCallAuthorized = getConfInterface().getBooleanObjectValue(
                    getConfPathBuilder().append("SERVICES")
                            .append("rcsIPVoiceCallAuth")
                            .build(), isVoiceCallAuthorizedDefaultValue);
            SLogger.dbg("[COMP]", mSlotId,
                    "isIPVoiceCallAuthorized: " + isVoiceCallAuthorized);
        }

        return isVoiceCallAuthorized;
    }

    @Override
    public boolean isIPVideoCallAuthorized() {
        final boolean isVideoCallAuthorized;

        // Video call mirrors voice call, using the RCS_IP_VIDEO_CALL fake flag and the
        // rcsIPVideoCallAuth key in both places.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            isVideoCallAuthorized = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId,
                    FakeCapab.RCS_IP_VIDEO_CALL);

        } else {

            boolean isVideoCallAuthorizedDefaultValue = false;
            try {
                ConfPath rcsIPVideoCallAuthConfPath =
                        mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                                .append("rcsIPVideoCallAuth")
                                .build();
                isVideoCallAuthorizedDefaultValue =
                        mConfig.getBooleanObjectValue(rcsIPVideoCallAuthConfPath,
                                isVideoCallAuthorizedDefaultValue);
            }
            catch (Exception ex) {
                SLogger.dbg("[COMP]", mSlotId,
                        "Please check configuration xml");
            }

            isVideoCallAuthorized = getConfInterface().getBooleanObjectValue(
                    getConfPathBuilder().append("SERVICES")
                            .append("rcsIPVideoCallAuth")
                            .build(), isVideoCallAuthorizedDefaultValue);
            SLogger.dbg("[COMP]", mSlotId,
                    "isIPVideoCallAuthorized: " + isVideoCallAuthorized);
        }

        return isVideoCallAuthorized;
    }
}
