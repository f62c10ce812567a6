/*
 * Takes the FT HTTP server URI, user and password from ChatRuleHelperUp23 with empty defaults.
 * When the fake FT-over-HTTP capability is enabled, the inherited values are used instead. HTTP
 * support, outside fake-capability mode, needs all three values to be non-empty.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Compatibility rule of Chat for ATT with UP 2.3 FT HTTP settings.
 */
public class ChatRule90Up23Att extends ChatRule60Att {

    public ChatRule90Up23Att(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    public String getFtHttpCSUser() {
        String userName;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            // Neither ChatRule60Att nor ChatRule60 overrides this, so super reaches the FT helper
            // through ChatRule.
            userName = super.getFtHttpCSUser();
        } else {
            userName = ChatRuleHelperUp23.getFtHttpCSUser(this, "");
            SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSUser: " + userName);
        }
        return userName;
    }

    @Override
    public String getFtHttpCSPwd() {
        String password;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            password = super.getFtHttpCSPwd();
        } else {
            // Empty becomes the default when ChatRuleHelperUp23 has no password.
            password = ChatRuleHelperUp23.getFtHttpCSPwd(this, "");
            // Only log whether a password is present, never its value
            SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSPwd: "
                    + ((password == null || password.isEmpty()) ? "<empty>" : "<hidden>"));
        }
        return password;
    }

    @Override
    public String getFtHttpCSURI() {
        String serverUri;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            // The parent chain resolves this to the FT helper in ChatRule.
            serverUri = super.getFtHttpCSURI();
        } else {
            serverUri = ChatRuleHelperUp23.getFtHttpCSURI(this, "");
            SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSURI: " + serverUri);
        }
        return serverUri;
    }

    @Override
    public boolean isSupportFtHttp() {
        boolean enabled;
        // Fake-capability mode answers from the test flag alone, even when the flag is disabled.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            enabled = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId,
                    FakeCapab.FT_OVER_HTTP);
        } else {
            // The checks run in order and stop at the first empty value. For example, a non-empty
            // URI with an empty user gives false without reading the password.
            enabled = !getFtHttpCSURI().isEmpty() && !getFtHttpCSUser().isEmpty()
                    && !getFtHttpCSPwd().isEmpty();
            SLogger.dbg("[COMP]", mSlotId, "isSupportFtHttp: " + enabled);
        }
        return enabled;
    }
}
