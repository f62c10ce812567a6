/*
 * Supplies, for one slot, the file-transfer-over-HTTP content server user, password and URI, and
 * decides whether that feature is supported. Each getter returns the parent class's value only
 * when fake capabilities are in use and the FT over HTTP fake switch is on. Otherwise it asks
 * ChatRuleHelperUp23, passing an empty string, and logs the result. isSupportFtHttp builds on
 * these getters, so real support depends on all three settings.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.log.SLogger;

/**
 * ChatRule rules for VZW, reading FT over HTTP settings through ChatRuleHelperUp23.
 */
public class ChatRule90Up23Vzw extends ChatRule51Vzw {

    public ChatRule90Up23Vzw(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public String getFtHttpCSUser() {
        String result;
        // Both conditions must hold: fake capabilities in use with the FT over HTTP switch off
        // still falls through to the helper branch.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            result = super.getFtHttpCSUser();
        } else {
            result = ChatRuleHelperUp23.getFtHttpCSUser(this, "");
            SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSUser: " + result);
        }
        return result;
    }

    @Override
    public String getFtHttpCSPwd() {
        String result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            result = super.getFtHttpCSPwd();
        } else {
            result = ChatRuleHelperUp23.getFtHttpCSPwd(this, "");
            // The password itself is never written to the log
            SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSPwd: "
                    + ((result != null && !result.isEmpty()) ? "****" : result));
        }
        return result;
    }

    @Override
    public String getFtHttpCSURI() {
        String result;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            result = super.getFtHttpCSURI();
        } else {
            result = ChatRuleHelperUp23.getFtHttpCSURI(this, "");
            SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSURI: " + result);
        }
        return result;
    }

    @Override
    public boolean isSupportFtHttp() {
        boolean result;
        // In fake-capability mode the answer is only the FT over HTTP switch, and no server
        // setting is read.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            result = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP);
        } else {
            // Here fake capabilities are not in use, so each getter takes its helper branch; all
            // three values must be non-empty, e.g. a URI and user with an empty password gives
            // false.
            result = !getFtHttpCSURI().isEmpty() && !getFtHttpCSUser().isEmpty() && !getFtHttpCSPwd().isEmpty();
            SLogger.dbg("[COMP]", mSlotId, "isSupportFtHttp: " + result);
        }
        return result;
    }
}
