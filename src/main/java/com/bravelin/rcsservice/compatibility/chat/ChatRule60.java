/*
 * Gates FT thumbnail, FT store-and-forward and the group chat participant limit on authorization
 * and on ChatRuleHelperUp10 values. The FT queries first check the fake-capability test settings,
 * and when those are in use they answer alone. Otherwise an operator-profile value serves as the
 * helper default, falling back to false if the read throws.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.log.SLogger;

public class ChatRule60 extends ChatRule {


    public ChatRule60(Context context, int slotId) {
        super(context, slotId);
    }

    public ChatRule60(Context context, int slotId, ConfPath.Root root) {
        super(context, slotId, root);
    }

    @Override
    public boolean isSupportFtThumb() {
        // With fake capabilities in use, the test flag decides, and configuration and
        // authorization are skipped.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_THUMB);
        }

        boolean defaultThumb = false;
        try {
            ConfPath path = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("ftThumb").build();
            defaultThumb = mConfig.getBooleanObjectValue(path, false);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml for ftThumb");
        }
        // The && short-circuits, so the helper is not asked when file transfer is not authorized.
        boolean result = (isFileTransferAuthorized() && ChatRuleHelperUp10.isSupportFtThumb(this,
                defaultThumb));
        SLogger.dbg("[COMP]", mSlotId, "isSupportFtThumb: " + result);
        return result;
    }

    @Override
    public boolean isSupportFtStoreAndForward() {
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_ST_AND_FW);
        }

        boolean defaultFtAndStFWEnabled = false;
        try {
            ConfPath path = mConfig.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("ftStAndFwEnabled").build();
            defaultFtAndStFWEnabled = mConfig.getBooleanObjectValue(path, false);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId,
                    "Please check configuration xml for ftStAndFwEnabled");
        }
        boolean result = false;

        // True needs three things: FT authorized, the helper's FT-provide flag (defaulting to
        // ftStAndFwEnabled), and an IM tech of 0. For example, authorized with provide true but IM
        // tech 1 gives false.
        if (isFileTransferAuthorized() && ChatRuleHelperUp10.isFtProvide(this, defaultFtAndStFWEnabled)) {
            if (ChatRuleHelperUp10.getImTech(this, 0) == 0) {
                result = true;
            }
        }
        SLogger.dbg("[COMP]", mSlotId, "isSupportFtStoreAndForward: " + result);
        return result;
    }

    @Override
    public int getGroupChatMaxParticipants() {
        // Starts from the chat helper's limit, which is kept unless chat is authorized and group
        // chat is allowed by the auth helper or by ChatRuleHelperUp10 (default true).
        int result = super.getGroupChatMaxParticipants();
        if (isChatAuthorized() && (isGroupChatAuthorized()
                || ChatRuleHelperUp10.isGroupChatAuthorized(this, true))) {
            // The base limit is passed as the default, so the helper's value replaces it only when
            // the helper supplies one.
            result = ChatRuleHelperUp10.getGroupChatMaxParticipants(this, result);
        }
        SLogger.dbg("[COMP]", mSlotId, "getGroupChatMaxParticipants: " + result);
        return result;
    }
}
