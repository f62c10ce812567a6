package com.bravelin.rcsservice.compatibility.chat;

import android.content.Context;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

/**
 * Compatibility rule of Chat for TMOUS
 */
public class ChatRule60TmoUs extends ChatRule60 {

    public ChatRule60TmoUs(Context context, int slotId) {
        super(context, slotId);
    }

    public ChatRule60TmoUs(Context context, int slotId, ConfPath.Root root) {
        super(context, slotId, root);
    }

    @Override
    public boolean isSupportFtHttp() {
        // When fake capabilities are in use, the fake FT over HTTP flag decides and no
        // configuration is read.
        if (SettingsUtil.isUsingFakeCapab(mContext, mSlotId)) {
            return SettingsUtil.isFakeCapabEnabled(mContext, mSlotId, FakeCapab.FT_OVER_HTTP);
        }

        // getFtHttpCSURI is virtual, so ChatRule60TmoUsAosp changes what this checks. The "HTTP"
        // comparison is case sensitive. A null from getFtDefaultMech would throw here.
        boolean result =
                (!getFtHttpCSURI().isEmpty() && getFtDefaultMech().equals("HTTP"));
        SLogger.dbg("[COMP]", mSlotId, "isSupportFtHttp: " + result);
        return result;
    }

    /**
     * Reads the FT HTTP CS URI stored in the confPersist operator profile, empty if not set.
     */
    @Override
    public String getFtHttpCSURI() {
        // There is no try/catch around this lookup, unlike the other configuration reads. A
        // failing lookup propagates to the caller, including isSupportFtHttp.
        IConfPersistAccessible conf = mConfig;
        ConfPath path = conf.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("ftHTTPCSURI").build();
        // Defaults to an empty string, so callers can test isEmpty without a null check.
        String fgHttpCS = conf.getStringValue(path, "");
        SLogger.dbg("[COMP]", mSlotId, "getFtHttpCSURI: " + fgHttpCS);
        return fgHttpCS;
    }

    /**
     * Return my contact Uri for TMO profile
     * <p>
     * It reads the E164SipUri from the profile first, if it's null, fall back to read SipUri.
     *
     * @return The contact Uri, could be null when the RCS Profile was not ready.
     */
    @Override
    public String getMyContactUri() {
        // Same as the ATT rule, except the fallback is the SIP URI rather than the Tel URI.
        String contactUri = null;
        try {
            IGeneralRule generalRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getGeneralRule();
            contactUri = generalRule.getContactUriHolder().getE164SipUri();
            if (contactUri == null) {
                // The fallback applies only on null. An empty E164 SIP URI is kept.
                contactUri = generalRule.getContactUriHolder().getSipUri();
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[COMP]", mSlotId, "RcsProfile is not ready");
        }
        return contactUri;
    }
}
