/*
 * Variant of ChatRule60TmoUs that uses the CAPABILITY_DISCOVERY configuration root and takes the
 * FT HTTP server URI from ChatRuleHelperUp23. The only exception is an enabled fake FT-over-HTTP
 * capability, which uses the parent's operator-profile value. HTTP support then depends only on
 * that URI being non-empty.
 */
package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.configuration.ConfPath;

/**
 * Compatibility rule of Chat for TMOUS AOSP.
 */
public class ChatRule60TmoUsAosp extends ChatRule60TmoUs {

    public ChatRule60TmoUsAosp(Context context, int slotId) {
        // Selects the CAPABILITY_DISCOVERY root through the three-argument ChatRule constructor.
        super(context, slotId, ConfPath.Root.CAPABILITY_DISCOVERY);
    }

    /**
     * With an enabled fake FT over HTTP capability the operator profile value is used, otherwise
     * the UP 2.3 helper value.
     */
    @Override
    public String getFtHttpCSURI() {
        String serverUri;
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)
                && SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP)) {
            // The parent reads ftHTTPCSURI from the operator profile, defaulting to empty.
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
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            enabled = SettingsUtil.isFakeCapabEnabled(mContext, mSlotId,
                    FakeCapab.FT_OVER_HTTP);
        } else {
            // Unlike the parent, the default mechanism is not checked. The overridden URI getter
            // is used, so a non-empty ChatRuleHelperUp23 URI is enough.
            enabled = !getFtHttpCSURI().isEmpty();
            SLogger.dbg("[COMP]", mSlotId, "isSupportFtHttp: " + enabled);
        }
        return enabled;
    }
}
